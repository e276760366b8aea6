package com.pritelor.welrotia.app.domain

import io.reactivex.Observable

/**
 * [PersonalTimeRepository] interface represents PersonalTime main actions.
 */
interface PersonalTimeRepository {

    fun observeWelroTia(): Observable<PersonalTimeDTO>

}

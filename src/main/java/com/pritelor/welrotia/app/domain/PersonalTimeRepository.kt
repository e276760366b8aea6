package com.pritelor.welrotia.app.domain

import g.a.r

/**
 * [PersonalTimeRepository] interface represents PersonalTime main actions.
 */
interface PersonalTimeRepository {

    fun observeWelroTia(): r<PersonalTimeDTO>

}

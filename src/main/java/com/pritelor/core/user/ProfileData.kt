/*
 * Mutable, all-nullable set of user profile fields, which UserProfile fills from arguments or from
 * JSON.
 */
package com.pritelor.core.user

interface ProfileData {

    var firstName : String?
    var lastName : String?
    var displayName : String?
    var pictureUrl : String?
    var pictureBigUrl : String?
    var email : String?
    var extras : Map<String, String>?
    var active : Boolean?
    var displayType : String?
}

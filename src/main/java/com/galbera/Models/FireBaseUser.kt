/*
 * Builds a serializable user record from either a User or a Vendor, copying the matching profile
 * fields and storing the supplied id as firebaseId; the no-argument constructor leaves every field
 * blank.
 */
package com.galbera.Models

import com.google.firebase.iid.FirebaseInstanceId

import java.io.Serializable

class FireBaseUser : Serializable {
    var email: String = ""
    var firebasetoken: String = ""
    var name: String = ""
    var uid: String = ""
    var profilePic: String = ""
    var userType: String = ""
    var category: String = ""
    var firebaseId: String = ""

    constructor()
    constructor(user: User, id: String) {
        email = user.email
        // Reads the current instance-ID token at construction; a null token becomes the text
        // "null" through toString.
        firebasetoken = FirebaseInstanceId.getInstance().token.toString()
        name = user.fullName
        uid = user.id
        profilePic = user.thumbImage
        userType = user.userType
        category = user.category_name
        firebaseId = id
    }

    constructor(vendor: Vendor, id: String) {
        email = vendor.email
        firebasetoken = FirebaseInstanceId.getInstance().token.toString()
        name = vendor.fullName
        uid = vendor.id
        profilePic = vendor.thumbImage
        userType = vendor.userType
        category = vendor.category_name
        firebaseId = id
    }


}

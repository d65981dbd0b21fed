/*
 * Read-only user profile filled by Gson from JSON, where each property has an explicit JSON key
 * and an empty-string default. Because the properties are val, values arrive only through
 * deserialization or reflection. A key missing from the JSON keeps the empty default, while an
 * explicit JSON null stores null, which is why every type is nullable. It is Serializable, so a
 * whole instance can be passed or stored as one object.
 */
package com.galbera.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UserList:Serializable
{
    // @Expose only matters when Gson is built to exclude unannotated fields; every property here
    // carries it, so each is mapped either way.
    @Expose
    @SerializedName("id")
    val id:String? = ""

    @Expose
    @SerializedName("userName")
    val userName:String? = ""

    @Expose
    @SerializedName("fullName")
    val fullName:String? = ""

    @Expose
    @SerializedName("email")
    val email:String? = ""

    @Expose
    @SerializedName("password")
    val password:String? = ""

    @Expose
    @SerializedName("userType")
    val userType:String? = ""

    @Expose
    @SerializedName("countryCode")
    val countryCode:String? = ""

    @Expose
    @SerializedName("contactNumber")
    val contactNumber:String? = ""

    @Expose
    @SerializedName("image")
    val image:String? = ""

    @Expose
    @SerializedName("address")
    val address:String? = ""

    @Expose
    @SerializedName("socialId")
    val socialId:String? = ""

    @Expose
    @SerializedName("socialType")
    val socialType:String? = ""

    @Expose
    @SerializedName("deviceType")
    val deviceType:String? = ""

    @Expose
    @SerializedName("deviceToken")
    val deviceToken:String? = ""
    
    @Expose
    @SerializedName("authToken")
    val authToken:String? = ""

    @Expose
    @SerializedName("status")
    val status:String? = ""

    @Expose
    @SerializedName("createdOn")
    val createdOn:String? = ""

    @Expose
    @SerializedName("updatedOn")
    val updatedOn:String? = ""

    // The JSON key is user_image, unlike this camelCase property name.
    @Expose
    @SerializedName("user_image")
    val userImage:String? = ""

    @Expose
    @SerializedName("description")
    val description:String? = ""

    @Expose
    @SerializedName("price")
    val price:String? = ""


    @Expose
    @SerializedName("rating")
    val rating:String? = ""

    @Expose
    @SerializedName("currency_code")
    val currency_code:String? = ""


    @Expose
    @SerializedName("currency_symbol")
    val currency_symbol:String? = ""

  @Expose
    @SerializedName("category_name")
    val category_name:String? = ""


}

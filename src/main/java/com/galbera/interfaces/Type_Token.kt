/*
 * Holds reusable Gson Type objects for several model lists and one single model. Each is built
 * once in the companion object, so callers can pass them to Gson's fromJson without recreating
 * anonymous TypeToken subclasses. Each anonymous subclass keeps the generic argument that erasure
 * would otherwise drop.
 */
package com.galbera.interfaces

import com.google.gson.reflect.TypeToken
import com.galbera.Models.AlbumDetail
import com.galbera.Models.Album_Attachment
import com.galbera.Models.Currency
import com.galbera.Models.Notification_
import com.galbera.Models.Post
import com.galbera.Models.Review_Detail
import com.galbera.Models.TempImageModel
import com.galbera.Models.UserList

class Type_Token {
    companion object {
        val post_list = object : TypeToken<List<Post?>?>() {}.type
        val currency_list = object : TypeToken<List<Currency?>?>() {}.type
        val users_list = object : TypeToken<List<UserList?>?>() {}.type
        val review_list = object : TypeToken<List<Review_Detail?>?>() {}.type

        val attachment_list = object : TypeToken<List<Album_Attachment>>() {}.type
        val album_list = object : TypeToken<List<AlbumDetail?>?>() {}.type


        val notification_list = object : TypeToken<List<Notification_?>?>() {}.type

        /**
         * The only token here for a single object rather than a list.
         */
        val temp_image_model = object : TypeToken<TempImageModel?>() {}.type
    }
}

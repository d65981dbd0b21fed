/*
 * Serializable, mutable record of one event post, joined with its category, author and currency
 * details. Budget bounds, coordinates and counts are all strings, so any numeric use must parse
 * them first.
 */
package com.galbera.Models

import java.io.Serializable

class Post :Serializable{

    var id:String=""
    var title:String = ""
    var post_author:String = ""
    var event_type:String = ""
    var event_date:String = ""
    var event_time:String = ""
    var guest_number:String = ""
    var contact_number:String = ""
    var budget_from:String = ""
    var budget_to:String = ""
    var address:String = ""
    var latitude:String = ""
    var longitude:String = ""
    var description:String = ""
    var created_on:String = ""
    var eventId:String = ""
    var event_name:String = ""
    var catId:String = ""
    var category_name:String = ""
    var cat_image:String = ""
    var fullName:String = ""
    var user_image:String = ""
    var time_elapsed:String = ""
    // Filled only by deserialization; exposed through is_doing()
    var is_doing:Int=0
        /**
         * Only code inside Post can assign this; other Kotlin code can only read it.
         */
        private set
    /**
     * Java callers see this as isDoing(); it returns 0 unless the field was set.
     */
    @JvmName("isDoing") fun is_doing(): Int = is_doing

    var email:String = ""
    var interested_count:String = ""
    var currency_code:String = ""
    var currency_symbol:String = ""
}

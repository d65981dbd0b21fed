/*
 * Serializable, mutable record of one review, with string fields defaulting to empty.
 */
package com.galbera.Models

import java.io.Serializable

class Review_Detail :Serializable{

    var id:String=""
    var review_by:String = ""
    var review_for:String=""
    /**
     * Held as text, so comparing or averaging needs parsing.
     */
    var rating:String = ""
    var review_description:String = ""
    var created_on:String=""
    var fullName:String=""
    var image:String=""
    var user_image:String=""
    var time_elapsed:String = ""
}

/*
 * Mutable notification record whose strings default to empty.
 */
package com.galbera.Models

class Notification_ {
    /**
     * Created eagerly, so this nested payload is never null.
     */
    var notification_message = notification_message()
    var notification_type: String = ""
    var notification_by: String = ""
    var created_on: String = ""
    var fullName: String = ""
    var image: String = ""
    var user_image: String = ""
    var time_elapsed: String = ""
}

/*
 * Payload nested inside Notification_; every field is a string defaulting to empty.
 */
package com.galbera.Models

class notification_message {
    var title:String = ""
    var body:String = ""
    var reference_id:String = ""
    var type:String = ""
    var click_action:String = ""
}

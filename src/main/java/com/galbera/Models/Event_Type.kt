/*
 * Serializable id and event name; text returns event_name.
 */
package com.galbera.Models

import java.io.Serializable

class Event_Type : Serializable {
    var id: String = ""
    var event_name: String = ""


    fun text(): String {
        return event_name.toString()
    }


}

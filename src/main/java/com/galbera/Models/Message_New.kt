/*
 * Open, mutable message record; strings default to empty, while timestamp is untyped, starts null
 * and must be type-checked.
 */
package com.galbera.Models

open class Message_New {
    var profilePic: String = ""
    var imageURL: String = ""
    var message: String = ""
    var timestamp: Any? = null
    var deleteby: String = ""

    var op_id: String = ""
    var category_name: String = ""
    var op_name: String = ""

    var deviceToken: String = ""
}

/*
 * Copies six message fields out of a Message_New when constructed, including the untyped
 * timestamp; op_id, op_name and profilePic are not set by the constructor and stay empty until
 * assigned afterwards.
 */
package com.galbera.Models

class Chat_Histroy(message_New: Message_New) {
    var category_name: String = ""
    var deleteby: String = ""
    var deviceToken: String = ""
    var imageURL: String = ""
    var message: String = ""
    var timestamp: Any? = null

    var op_id: String = ""
    var op_name: String = ""
    var profilePic: String = ""

    init {
        category_name = message_New.category_name
        deleteby = message_New.deleteby
        deviceToken = message_New.deviceToken
        imageURL = message_New.imageURL
        message = message_New.message
        timestamp = message_New.timestamp
    }
}

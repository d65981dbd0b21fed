/*
 * Open base for chat messages; deleteby starts as "0", other strings start empty and timestamp
 * starts null.
 */
package com.galbera.Models

open class Message{
    var receiver: String = ""
    var sender: String = ""
    var message: String = ""
    var deleteby: String = "0"
    var imageURL: String = ""
    var timestamp: Any? = null
    var deviceToken: String = ""

    var receiverUid: String = ""
    var senderUid: String = ""

}

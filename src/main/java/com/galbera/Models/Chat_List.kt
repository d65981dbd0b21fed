/*
 * Adds id, name, category and userImage to the fields inherited from Message_New.
 */
package com.galbera.Models

class Chat_List : Message_New() {
    var id: String = ""
    var name: String = ""
    var category: String = ""
    var userImage: String = ""
}

/*
 * Pairs an attachment id with its album_image string, both empty by default.
 */
package com.galbera.Models

class Album_Attachment {
    var id = ""
    var album_image = ""
}

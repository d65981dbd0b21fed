/*
 * Holds one album's text fields plus its attached images, each kept as an Album_Attachment in
 * album_attachments.
 */
package com.galbera.Models

import java.util.ArrayList

class AlbumDetail {
    var id = ""
    var user_id = ""
    var album_title = ""
    var album_description = ""
    var created_on = ""
    var time_elapsed = ""
    var updated_on = ""
    var album_attachments = ArrayList<Album_Attachment>()
    var count = 0
}

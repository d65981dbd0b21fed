/*
 * Album image record; ids stay null until set, paths default empty.
 */
package com.galbera.Models

class TempImageModel {
    var image_id:Int? = null
    var album_id:Int?=null
    var album_thumb_image:String=""
    var album_image:String=""
}

/*
 * Serializable blog entry whose id, title, description, creation date, status and image are all
 * strings.
 */
package com.galbera.Models

import java.io.Serializable

class Inspiration : Serializable {

    var blogId: String = ""
    var title: String = ""
    var description: String = ""
    var createdOn: String = ""
    var status: String = ""
    var BlogImage: String = ""

}

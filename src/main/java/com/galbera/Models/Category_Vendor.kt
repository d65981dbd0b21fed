/*
 * Serializable record of id, name and cat_image; toString shows only id and name, and text returns
 * name alone.
 */
package com.galbera.Models

import java.io.Serializable

class Category_Vendor : Serializable {
    var id: String = ""
    var name: String = ""
    var cat_image: String = ""

    override fun toString(): String {
        return "id='" + id + '\'' + ", name='" + name + '\''
    }

    fun text(): String {
        return name.toString()
    }
}

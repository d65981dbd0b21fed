/*
 * Serializable currency description held entirely as strings, even decimal_digits and rounding;
 * text returns name_plural rather than name.
 */
package com.galbera.Models

import java.io.Serializable

class Currency : Serializable {
    var symbol: String = ""
    var name: String = ""
    var symbol_native: String = ""
    var decimal_digits: String = ""
    var rounding: String = ""
    var code: String = ""
    var name_plural: String = ""


    fun text(): String {
        return name_plural
    }


}

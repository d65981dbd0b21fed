/*
 * Holds one boolean flag read by isEmpty() and written by setEmpty(); constructor arguments are
 * not stored.
 */
package com.galbera

class Example(string :String, value: Int) {

    private var isEmpty: Boolean = false

    val s :String = ""
    constructor(string:String,string2:String):this(string,12){
    }
    public fun isEmpty(): Boolean {
        return isEmpty
    }
    fun setEmpty(value: Boolean) {
        isEmpty = value
    }

}

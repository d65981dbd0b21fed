/*
 * A callback invoked through onTrashClick with a single String value.
 */
package com.galbera.interfaces

interface Trash_Click_Listner {
    fun onTrashClick(data:String)
}

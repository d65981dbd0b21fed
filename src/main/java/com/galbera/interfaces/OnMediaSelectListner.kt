/*
 * A callback that receives a mutable list of URI entries plus an Add_media_pop_up.
 */
package com.galbera.interfaces

import com.galbera.Custom_Views.Add_media_pop_up
import java.net.URI

interface OnMediaSelectListner {
    fun onSubmit(selected_media:MutableList<URI>, pop_up: Add_media_pop_up)
}

/*
 * A callback that hands one Review_Detail object to its implementer through onSubmit.
 */
package com.galbera.interfaces

import com.galbera.Models.Review_Detail

interface OnSubmitListner {
    fun onSubmit(data:Review_Detail)
}

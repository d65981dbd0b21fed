/*
 * A single-method contract: implementers answer backPresses with a Boolean.
 */
package com.galbera.interfaces

interface BackPresslistner {
    fun backPresses():Boolean
}

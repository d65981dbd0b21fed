/*
 * Holds an id and an untyped timestamp that starts null.
 */
package com.galbera.Models

class Block {

	var id = ""
	var timestamp: Any? = null

}

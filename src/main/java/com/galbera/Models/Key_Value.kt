/*
 * Pairs a nullable key with a nullable sortable string.
 */
package com.galbera.Models

class Key_Value(var key: String?, var sortable: String?)

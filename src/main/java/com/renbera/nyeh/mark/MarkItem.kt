/*
 * Holds one event's name, yyyy-MM-dd date and stored day count.
 */
package com.renbera.nyeh.mark

data class MarkItem(val name: String, val date: String, val days: Int)

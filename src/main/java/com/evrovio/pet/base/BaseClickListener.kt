/*
 * Callback that hands a clicked item's string value to its receiver.
 */
package com.evrovio.pet.base

interface BaseClickListener {

    fun click(value: String)
}

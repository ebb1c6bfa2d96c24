/*
 * Reports a load's outcome; BaseActivity.getLocationList calls exactly one method per response.
 */
package com.evrovio.pet.base

interface BaseLoadListener {
    fun success()
    fun failed()
}

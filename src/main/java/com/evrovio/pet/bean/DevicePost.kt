/*
 * Pairs a type string with a token string, both fixed at construction.
 */
package com.evrovio.pet.bean

data class DevicePost(val type:String,val token:String)

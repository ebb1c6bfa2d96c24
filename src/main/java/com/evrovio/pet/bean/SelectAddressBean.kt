/*
 * Mutable holder for a city, an address and coordinates as two Double values.
 */
package com.evrovio.pet.bean

data class SelectAddressBean(var city: String, var address: String, var latitude: Double, var longtitude: Double)

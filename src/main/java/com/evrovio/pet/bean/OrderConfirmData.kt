/*
 * Carries confirmation details; amount and money are held as strings, while services and
 * transport_ways are string lists.
 */
package com.evrovio.pet.bean

data class OrderConfirmData(
    val  amount :String,
    val  business_name :String ,
    val  business_praise:String,
    val  id :Int ,
    val  money :String ,
    val  services:List<String> ,
    val  sn:String,
    val  transport_ways:List<String>

)

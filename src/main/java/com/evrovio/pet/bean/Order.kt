/*
 * Holds one pet order as immutable values: contact, pet details, origin and target strings,
 * timestamps, transport ways, services, a status code and a list of Offers.
 */
package com.evrovio.pet.bean

/**
 * Every property is non-null, and data class equality compares all twenty-two values, offers
 * included.
 */
data class Order(
    val  contact_mobile:String,
    val  contact_name:String,
    val  created_at:String,
    val  id:Long,
    val  is_chip:Int,
    val  is_self:Boolean,
    val  is_sterilization:Int,
    val  is_vaccines:Int,
    val  origin:String,
    val  pet_age:Int,
    val  pet_name:String,
    val  pet_num:Int,
    val  pet_type:String,
    val  pet_weight:Int,
    val  sn:String,
    val  target:String,
    val  transport_at:String,
    val  transport_ways:List<String>,
    val  services:List<String>,
    val  remark:String,

    val  status:Int,
    val  offers:List<Offers>


)

package com.evrovio.pet.bean

import com.google.gson.JsonObject

/**
 * origin and target are untyped Gson JsonObjects. equals and hashCode compare the IntArray fields
 * by reference, not content; both may be null.
 */
data class PublishOrderPost(
    //出发信息
    var origin: JsonObject,
    //到达信息
    var target: JsonObject,
    //运送宠物类型
    var type: Int,
    //联系人姓名
    var contact_name: String,
    //联系人手机号
    var contact_mobile: String,
    //宠物类型
    var pet_type: Int,
    //宠物名字
    var pet_name: String,
    //宠物年龄
    var pet_age: Int,
    //宠物重量
    var pet_weight: Int,
    //是否绝育
    var is_sterilization: Int,
    //是否接种疫苗
    var is_vaccines: Int,
    //宠物数量
    var pet_num: Int,

    //备注
    var remark: String,
    //时间
    var transport_at: String,
    //运送方式
    var transport_ways: IntArray?,
    //其他服务
    var services: IntArray?,
    //是否注射芯片
    var is_chip: Int = 0
)

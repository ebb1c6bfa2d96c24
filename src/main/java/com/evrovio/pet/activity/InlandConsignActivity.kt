/*
 * A form screen that collects one domestic pet consignment order and submits it through the shared
 * view model. onRequestData observes three lookup lists: transport ways, services and pet types.
 * initView builds the pet-type picker and then wires every click handler. The origin and
 * destination come back from the map screen through onActivityResult under request codes 100 and
 * 101, which fill the id and coordinate fields. On submit the inputs are validated in a fixed
 * order, and after a delay publishOrder turns the toggles and the pet type label into server ids
 * by matching names in the loaded lists; success opens a confirmation screen and closes this one.
 */
package com.evrovio.pet.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import androidx.lifecycle.Observer
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.JsonObject
import com.hyb.library.PreventKeyboardBlockUtil
import com.evrovio.pet.R
import com.evrovio.pet.base.BaseActivity
import com.evrovio.pet.bean.PetTypeBean
import com.evrovio.pet.bean.PublishOrderBean
import com.evrovio.pet.bean.PublishOrderPost
import com.evrovio.pet.bean.ServicesBean
import com.evrovio.pet.bean.TransportBean
import com.evrovio.pet.dialog.LoadingDialog
import com.evrovio.pet.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_inland_consign.*
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 国内托运
 */
class InlandConsignActivity : BaseActivity() {

    /**
     * Built once in initView and shown by the pet type row. It must exist before that row is
     * tapped.
     */
    private lateinit var typeOptions: OptionsPickerView<String>

    /**
     * The three lookup results are null until an observer in onRequestData receives a response
     * with code 0. publishOrder throws into its own catch while any of them is still null.
     */
    var mTransportBean: TransportBean? = null
    var mServicesBean: ServicesBean? = null
    var mPetTypeBean: PetTypeBean? = null

    /**
     * Each flag is flipped by its own row and read only in publishOrder. There it selects the
     * server entries whose name contains the keyword paired with that flag. All flags start false,
     * so a submit with no toggles sends empty id arrays.
     */
    private var isPlane: Boolean = false
    private var isCar: Boolean = false
    private var isTailoredTaxi: Boolean = false
    private var isRailway: Boolean = false
    private var isShangmen: Boolean = false
    private var isDaojia: Boolean = false
    private var isLongju: Boolean = false

    /**
     * These stay 0 until onActivityResult fills them. publishOrder treats a 0.0 latitude or
     * longitude as "no coordinates" and then leaves out the name and coordinate properties.
     */
    private var mStartProvinceId: Long = 0
    private var mStartCityId: Long = 0
    private var mStartAreaId: Long = 0
    private var mStartLatitude: Double = 0.0
    private var mStartLongtitude: Double = 0.0
    private var mEndProvinceId: Long = 0
    private var mEndCityId: Long = 0
    private var mEndAreaId: Long = 0
    private var mEndLatitude: Double = 0.0
    private var mEndLongtitude: Double = 0.0
    /**
     * Created in initView. The submit handler and publishOrder both use it, so no click may run
     * before initView.
     */
    private lateinit var mLoadingDialog: LoadingDialog

    /**
     * Holds only the date part, so the string sent as consignTime looks like 2024-03-05 and
     * carries no time of day.
     */
    @SuppressLint("SimpleDateFormat")
    val mDateFormat = SimpleDateFormat("yyyy-MM-dd")

    override fun getLayoutId(): Int {
        return R.layout.activity_inland_consign
    }

    /**
     * Each call attaches new observers to whatever the view model returns, and the submit handler
     * calls this again when a list is missing. A response that is null or has a non-zero code is
     * ignored, and the field keeps its old value.
     */
    override fun onRequestData() {
        evrovioPetViewModel.getTransportList().observe(this, Observer<TransportBean> { bean ->
            bean?.let {
                if (it.code == 0) {
                    mTransportBean = it
                }
            }
        })
        evrovioPetViewModel.getServicesList().observe(this, Observer<ServicesBean> { bean ->
            bean?.let {
                if (it.code == 0) {
                    mServicesBean = it
                }
            }
        })
        evrovioPetViewModel.getPetTypeList().observe(this, Observer<PetTypeBean> { bean ->
            bean?.let {
                if (it.code == 0) {
                    mPetTypeBean = bean
                }
            }
        })
    }


    override fun initView() {
        mLoadingDialog = LoadingDialog(this)
        // A picked row's index is looked up in this list. Only the label text is kept, and
        // publishOrder later matches it by substring against the server's pet type names.
        val typeList: ArrayList<String> = ArrayList()
        typeList.add("猫猫")
        typeList.add("狗狗")
        typeList.add("鸟类")
        typeList.add("水族")
        typeList.add("其他")
        // The listener only writes the label into ed_pet_type. The server id is resolved at submit
        // time, so changing these labels can break that match.
        typeOptions =
            OptionsPickerBuilder(
                this,
                OnOptionsSelectListener { options1, _, _, v ->
                    ed_pet_type.text = typeList[options1]
                }).build()
        typeOptions.setPicker(typeList)
        // Called last because the handlers use typeOptions and mLoadingDialog, which are set just
        // above.
        initListener()
    }

    @SuppressLint("SimpleDateFormat")
    private fun initListener() {
        stv_title.setLeftImageViewClickListener {
            finish()
        }
        // The request code is what onActivityResult checks to treat the returned data as the
        // origin. Code 101 marks the destination in the same way.
        tv_select_start_city.setOnClickListener {
            val intent = Intent(this@InlandConsignActivity, MapSelect1Activity::class.java)
            intent.putExtra("resultCode", 100)
            startActivityForResult(
                intent,
                100
            )
        }
        tv_select_end_city.setOnClickListener {
            val intent = Intent(this@InlandConsignActivity, MapSelect1Activity::class.java)
            intent.putExtra("resultCode", 101)
            startActivityForResult(
                intent,
                101
            )
        }
        // A new picker is built on every tap. It shows only year, month and day, and allows dates
        // from now to one year ahead.
        rl_consign_time.setOnClickListener {
            hideInput()
            val calendarStart = Calendar.getInstance()
            val calendarEnd = Calendar.getInstance()
            calendarEnd.add(Calendar.YEAR, 1)
            val pvTime = TimePickerBuilder(
                this@InlandConsignActivity,
                OnTimeSelectListener { date, v ->
                    tv_consign_time.text = mDateFormat.format(date)
                })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setRangDate(calendarStart, calendarEnd)
                .build()
            pvTime.show()
        }
        rl_pet_type.setOnClickListener {
            hideInput()
            typeOptions.show()
        }
        // The label chosen here is compared with "是" on submit, which sends 1. Any other label
        // sends 0.
        rl_sterilization.setOnClickListener {
            hideInput()
            val booleanList: ArrayList<String> = ArrayList()
            booleanList.add("是")
            booleanList.add("否")
            val optionPickerView =
                OptionsPickerBuilder(
                    this@InlandConsignActivity,
                    OnOptionsSelectListener { options1, _, _, _ ->
                        ed_sterilization.text = booleanList[options1]
                    })
                    .build<String>()
            optionPickerView.setPicker(booleanList)
            optionPickerView.show()

        }
        rl_vaccines.setOnClickListener {
            hideInput()
            val booleanList: ArrayList<String> = ArrayList()
            booleanList.add("是")
            booleanList.add("否")
            val optionPickerView =
                OptionsPickerBuilder(
                    this@InlandConsignActivity,
                    OnOptionsSelectListener { options1, _, _, _ ->
                        ed_vaccines.text = booleanList[options1]
                    })
                    .build<String>()
            optionPickerView.setPicker(booleanList)
            optionPickerView.show()
        }
        // Each transport and service row works the same way. A tap flips the flag and swaps the
        // icon, and the icon is the only visible sign of the flag.
        ll_airplane.setOnClickListener {
            isPlane = !isPlane
            if (isPlane) {
                iv_airplane.setImageResource(R.mipmap.ic_selected)
            } else {
                iv_airplane.setImageResource(R.mipmap.ic_unselect)
            }
        }
        ll_car.setOnClickListener {
            isCar = !isCar
            if (isCar) {
                iv_car.setImageResource(R.mipmap.ic_selected)
            } else {
                iv_car.setImageResource(R.mipmap.ic_unselect)
            }
        }
        ll_tailored_taxi.setOnClickListener {
            isTailoredTaxi = !isTailoredTaxi
            if (isTailoredTaxi) {
                iv_tailored_taxi.setImageResource(R.mipmap.ic_selected)
            } else {
                iv_tailored_taxi.setImageResource(R.mipmap.ic_unselect)
            }
        }
        ll_railway.setOnClickListener {
            isRailway = !isRailway
            if (isRailway) {
                iv_railway.setImageResource(R.mipmap.ic_selected)
            } else {
                iv_railway.setImageResource(R.mipmap.ic_unselect)
            }
        }
        ll_service1.setOnClickListener {
            isShangmen = !isShangmen
            if (isShangmen) {
                iv_service1.setImageResource(R.mipmap.ic_selected)
            } else {
                iv_service1.setImageResource(R.mipmap.ic_unselect)
            }
        }
        ll_service2.setOnClickListener {
            isDaojia = !isDaojia
            if (isDaojia) {
                iv_service2.setImageResource(R.mipmap.ic_selected)
            } else {
                iv_service2.setImageResource(R.mipmap.ic_unselect)
            }
        }
        ll_service3.setOnClickListener {
            isLongju = !isLongju
            if (isLongju) {
                iv_service3.setImageResource(R.mipmap.ic_selected)
            } else {
                iv_service3.setImageResource(R.mipmap.ic_unselect)
            }
        }
        // Registers the keyboard helper on every touch, with the submit button as its target;
        // onPause unregisters it. Returning false lets the touch still reach the text field for
        // focus and cursor handling.
        ed_notice.setOnTouchListener { _, _ ->
            PreventKeyboardBlockUtil.getInstance(this@InlandConsignActivity)
                .setBtnView(tv_submit)
                .register()
            false
        }
        // Checks run in this order and stop at the first failure with a toast. The phone check
        // only requires exactly 11 characters, so any 11-character text passes.
        tv_submit.setOnClickListener {
            if (ed_start_city.text.isEmpty()) {
                ToastUtil.showToast(this@InlandConsignActivity, "请选择出发地")
                return@setOnClickListener
            }
            if (ed_end_city.text.isEmpty()) {
                ToastUtil.showToast(this@InlandConsignActivity, "请选择目的地")
                return@setOnClickListener
            }
            if (ed_person.text.isEmpty()) {
                ToastUtil.showToast(this@InlandConsignActivity, "请填写联系人")
                return@setOnClickListener
            }
            if (ed_phone.text.isEmpty()) {
                ToastUtil.showToast(this@InlandConsignActivity, "请填写联系电话")
                return@setOnClickListener
            }
            if (ed_phone.text.length != 11) {
                ToastUtil.showToast(this@InlandConsignActivity, "请填写正确的联系电话")
                return@setOnClickListener
            }
            if (tv_consign_time.text.isEmpty()) {
                ToastUtil.showToast(this@InlandConsignActivity, "请选择托运时间")
                return@setOnClickListener
            }
            if (ed_nickname.text.isEmpty()) {
                ToastUtil.showToast(this@InlandConsignActivity, "请填写宠物昵称")
                return@setOnClickListener
            }
            if (ed_pet_age.text.isEmpty()) {
                ToastUtil.showToast(this@InlandConsignActivity, "请填写宠物年龄")
                return@setOnClickListener
            }
            if (ed_pet_type.text.isEmpty()) {
                ToastUtil.showToast(this@InlandConsignActivity, "请选择宠物类型")
                return@setOnClickListener
            }
            if (ed_pet_number.text.isEmpty()) {
                ToastUtil.showToast(this@InlandConsignActivity, "请填写宠物数量")
                return@setOnClickListener
            }
            if (ed_pet_weight.text.isEmpty()) {
                ToastUtil.showToast(this@InlandConsignActivity, "请填写宠物重量")
                return@setOnClickListener
            }
            // The age, count and weight must parse as whole numbers. For example, a weight of
            // "2.5" gives null from toIntOrNull and is rejected here, before the toInt calls
            // below.
            if (ed_pet_age.text.toString().toIntOrNull() == null || ed_pet_number.text.toString().toIntOrNull() == null
                || ed_pet_weight.text.toString().toIntOrNull() == null) {
                ToastUtil.showToast(this@InlandConsignActivity, "请填写正确的宠物年龄、数量和重量")
                return@setOnClickListener
            }
            if (ed_sterilization.text.isEmpty()) {
                ToastUtil.showToast(this@InlandConsignActivity, "请选择宠物是否绝育")
                return@setOnClickListener
            }
            if (ed_vaccines.text.isEmpty()) {
                ToastUtil.showToast(this@InlandConsignActivity, "请选择宠物是否注射疫苗")
                return@setOnClickListener
            }
            // The button is disabled so a second tap cannot start another delayed publish.
            // publishOrder enables it again both in its result observer and in its catch.
            tv_submit.isEnabled = false
            // A missing list is requested again so its response can arrive during the one-second
            // delay below.
            if (mServicesBean == null || mTransportBean == null || mPetTypeBean == null) {
                onRequestData()
            }
            if (!mLoadingDialog.isShowing) {
                mLoadingDialog.show()
            }
            // Runs one second after validation, on the main thread. If a list is still null by
            // then, publishOrder throws inside its try, so no request is sent, the loading dialog
            // closes with a message and the button is enabled again.
            Handler().postDelayed({
                // The texts are read when the delayed call runs, not at validation time.
                publishOrder(
                    ed_start_city.text.toString(),
                    ed_end_city.text.toString(),
                    ed_person.text.toString(),
                    ed_phone.text.toString(),
                    tv_consign_time.text.toString(),
                    ed_nickname.text.toString(),
                    ed_pet_age.text.toString().toInt(),
                    ed_pet_type.text.toString(),
                    ed_pet_number.text.toString().toInt(),
                    ed_pet_weight.text.toString().toInt(),
                    if (ed_sterilization.text.toString() == "是") {
                        1
                    } else {
                        0
                    },
                    if (ed_vaccines.text.toString() == "是") {
                        1
                    } else {
                        0
                    },
                    ed_notice.text.toString()
                )
            }, 1000)
        }
    }

    /**
     * Builds the start and end address objects and maps the toggles and pet type to server ids. It
     * then posts the order and observes the result. Any exception, such as a list not yet loaded,
     * is caught: the loading dialog closes, a message is shown and the submit button is enabled.
     */
    fun publishOrder(
        startAddress: String,
        endAddress: String, person: String, phone: String,
        consignTime: String,
        petNick: String,
        petAge: Int, petType: String, petNum: Int, petWeight: Int,
        isSterilization: Int, isVaccines: Int, remark: String
    ) {
        try {

            // The origin object always carries the three ids and the typed text. The ids may be 0
            // if no map result was returned.
            val send: JsonObject = JsonObject()
            send.addProperty("province_id", mStartProvinceId)
            send.addProperty("city_id", mStartCityId)
            send.addProperty("area_id", mStartAreaId)
            send.addProperty("address_info", startAddress)
            // Coordinates are added only when both values are non-zero, and they are sent as
            // strings.
            if (mStartLatitude != 0.0 && mStartLongtitude != 0.0) {
                send.addProperty("address_name", startAddress)
                send.addProperty("longitude", mStartLongtitude.toString())
                send.addProperty("latitude", mStartLatitude.toString())
            }

            val receive: JsonObject = JsonObject()
            receive.addProperty("province_id", mEndProvinceId)
            receive.addProperty("city_id", mEndCityId)
            receive.addProperty("area_id", mEndAreaId)
            receive.addProperty("address_info", endAddress)
            if (mEndLatitude != 0.0 && mEndLongtitude != 0.0) {
                receive.addProperty("address_name", endAddress)
                receive.addProperty("longitude", mEndLongtitude.toString())
                receive.addProperty("latitude", mEndLatitude.toString())
            }

            // For each server transport entry, its id is added once for every selected toggle
            // whose keyword appears in its name. An entry whose name contains two selected
            // keywords is therefore added twice, and an entry that matches no selected toggle is
            // skipped.
            val transportWays: ArrayList<Int> = ArrayList()
            // Thrown on purpose. The catch below turns a missing list into "no request, a message,
            // button enabled again".
            if (mTransportBean == null) throw NullPointerException()
            for (i in 0 until mTransportBean!!.transport_ways.size) {
                if (mTransportBean!!.transport_ways[i].name.contains("空运") && isPlane) {
                    transportWays.add(mTransportBean!!.transport_ways[i].id)
                }
                if (mTransportBean!!.transport_ways[i].name.contains("大巴") && isCar) {
                    transportWays.add(mTransportBean!!.transport_ways[i].id)
                }
                if (mTransportBean!!.transport_ways[i].name.contains("专车") && isTailoredTaxi) {
                    transportWays.add(mTransportBean!!.transport_ways[i].id)
                }
                if (mTransportBean!!.transport_ways[i].name.contains("铁路") && isRailway) {
                    transportWays.add(mTransportBean!!.transport_ways[i].id)
                }
            }

            // Service ids are chosen by the same substring rule as the transport ways, using the
            // three service toggles.
            val services: ArrayList<Int> = ArrayList()
            if (mServicesBean == null) throw NullPointerException()
            for (i in 0 until mServicesBean!!.services.size) {
                if (mServicesBean!!.services[i].name.contains("上门") && isShangmen) {
                    services.add(mServicesBean!!.services[i].id)
                }
                if (mServicesBean!!.services[i].name.contains("到家") && isDaojia) {
                    services.add(mServicesBean!!.services[i].id)
                }
                if (mServicesBean!!.services[i].name.contains("笼具") && isLongju) {
                    services.add(mServicesBean!!.services[i].id)
                }
            }

            // Stays 0 when no server type name contains the chosen label. When several names
            // match, the last one in the list wins.
            var mPetType = 0
            if (mPetTypeBean == null) throw NullPointerException()
            for (i in 0 until mPetTypeBean!!.types.size) {
                if (mPetTypeBean!!.types[i].name.contains(petType)) {
                    mPetType = mPetTypeBean!!.types[i].id
                }
            }
            // The result is observed with this activity as owner, so the dialog and button are
            // restored whenever a response arrives.
            this.evrovioPetViewModel.publishOrder(
                PublishOrderPost(
                    send,
                    receive,
                    1,
                    person,
                    phone,
                    mPetType,
                    petNick,
                    petAge,
                    petWeight,
                    isSterilization,
                    isVaccines,
                    petNum,
                    remark,
                    consignTime,
                    transportWays.toIntArray(),
                    services.toIntArray()
                )
            )
                .observe(this, Observer<PublishOrderBean> { bean ->
                    mLoadingDialog.dismiss()
                    tv_submit.isEnabled = true
                    // A null response or a non-zero code falls to the toast. That toast shows
                    // bean?.message, which is null when the response itself is null.
                    if (bean != null && bean.code == 0) {
                        // 提交成功
                        val intent = Intent(
                            this@InlandConsignActivity,
                            ConsignSuccessActivity::class.java
                        )
                        // The confirmation screen receives a title and the server order id. This
                        // screen then finishes so that Back does not return to the filled form.
                        intent.putExtra("title", "国内宠物托运")
                        intent.putExtra("order_id", bean.order_id)
                        startActivity(intent)
                        finish()
                    } else {
                        ToastUtil.showToast(this, bean?.message)
                    }
                })
        } catch (e: Exception) {
            mLoadingDialog.dismiss()
            tv_submit.isEnabled = true
            ToastUtil.showToast(this, "服务器故障，请稍后再试")
            e.printStackTrace()
        }
    }

    /**
     * resultCode is not checked, so any returned Intent fills the fields. A null Intent leaves the
     * earlier values unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            data?.let {
                // A missing extra comes back as null from getStringExtra and shows up as the text
                // "null" in the field.
                ed_start_city.setText("${it.getStringExtra("city")}${it.getStringExtra("address")}")
                mStartProvinceId = it.getLongExtra("province_id", 0)
                mStartCityId = it.getLongExtra("city_id", 0)
                mStartAreaId = it.getLongExtra("area_id", 0)
                mStartLatitude = it.getDoubleExtra("latitude", 0.0)
                // The key must be spelled exactly as the map screen writes it. Otherwise the
                // default 0.0 is read, and publishOrder leaves out the coordinates.
                mStartLongtitude = it.getDoubleExtra("longtitude", 0.0)
            }
        }
        if (requestCode == 101) {
            data?.let {
                ed_end_city.setText("${it.getStringExtra("city")}${it.getStringExtra("address")}")
                mEndProvinceId = it.getLongExtra("province_id", 0)
                mEndCityId = it.getLongExtra("city_id", 0)
                mEndAreaId = it.getLongExtra("area_id", 0)
                mEndLatitude = it.getDoubleExtra("latitude", 0.0)
                mEndLongtitude = it.getDoubleExtra("longtitude", 0.0)
            }
        }
    }

    /**
     * Pairs with the registration done on each touch of ed_notice.
     */
    override fun onPause() {
        super.onPause()
        PreventKeyboardBlockUtil.getInstance(this@InlandConsignActivity).unRegister()
    }
}

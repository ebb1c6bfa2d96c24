/*
 * Collects an international pet consignment order from a form and publishes it. initView builds
 * the reusable pet-type picker and then wires the click listeners. The yes/no pickers and the date
 * picker are rebuilt on each tap and write the chosen label straight into a TextView. On submit,
 * fields are checked in screen order. After a one-second delay, publishOrder uses the pet type
 * list cached by onRequestData, builds start and end address JSON and posts the order. The submit
 * button stays disabled and the loading dialog open until the publish result or an exception comes
 * back.
 */
package com.evrovio.pet.activity

import android.content.Intent
import android.os.Handler
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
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
import com.evrovio.pet.bean.PublishOrderPost
import com.evrovio.pet.dialog.LoadingDialog
import com.evrovio.pet.utils.ToastUtil
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView
import java.text.SimpleDateFormat
import java.util.Calendar

class InternationConsignActivity: BaseActivity() {
    /**
     * Built once in initView and reused on every tap of the pet-type row. Being lateinit, it must
     * exist before that listener can fire.
     */
    private lateinit var typeOptions : OptionsPickerView<String>
    /**
     * Sent as province_id, city_id and area_id of the start address object in publishOrder.
     */
    private var mStartProvinceId = 0L
    private var mStartCityId = 0L
    private var mStartAreaId = 0L
    /**
     * A value of 0.0 means "no coordinates". publishOrder adds address_name, longitude and
     * latitude only when both values are nonzero.
     */
    private var mStartLatitude = 0.0
    private var mStartLongtitude = 0.0
    private var mEndProvinceId = 0L
    private var mEndCityId = 0L
    private var mEndAreaId = 0L
    private var mEndLatitude = 0.0
    private var mEndLongtitude = 0.0
    /**
     * Stays null until a pet type response with code 0 arrives. publishOrder dereferences it with
     * !!.
     */
    var mPetTypeBean: PetTypeBean? = null
    private lateinit var mLoadingDialog: LoadingDialog
    /**
     * Turns the picked date into year-month-day text. The submit check and publishOrder read that
     * text back from tv_consign_time.
     */
    val mDateFormat = SimpleDateFormat("yyyy-MM-dd")

    /**
     * Each call registers a further observer tied to this activity's lifecycle. A null response or
     * a nonzero code leaves the earlier mPetTypeBean in place.
     */
    override fun onRequestData() {
        //宠物类型
        evrovioPetViewModel.getPetTypeList().observe(this, Observer {
            if (it != null && it.code == 0) {
                mPetTypeBean = it
            }
        })
    }

    override fun initView() {
        mLoadingDialog = LoadingDialog(this)

        // The picker reports only an index, so this list maps the index to a label. That label is
        // later matched by substring against server type names in publishOrder.
        val typeList = arrayListOf<String>()
        typeList.add("猫猫")
        typeList.add("狗狗")
        typeList.add("鸟类")
        typeList.add("水族")
        typeList.add("其他")
        // Only the first-column index options1 is used, because the picker has a single column.
        typeOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            findViewById<TextView>(R.id.ed_pet_type).text = typeList[options1]
        }).build<String>()
        typeOptions.setPicker(typeList)

        // Runs after typeOptions is assigned, because the pet-type click handler uses it.
        initListener()
    }

    private fun initListener() {
        findViewById<SuperTextView>(R.id.stv_title).setLeftImageViewClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.rl_consign_time).setOnClickListener {
            hideInput()

            // Start is now and end is now plus one year, so only dates within the next twelve
            // months can be picked.
            val startDate = Calendar.getInstance()
            val endDate = Calendar.getInstance()
            endDate.add(Calendar.YEAR, 1)
            // The flag array keeps year, month and day and hides hour, minute and second.
            val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
                findViewById<TextView>(R.id.tv_consign_time).text = mDateFormat.format(date)
            }).setType(booleanArrayOf(true, true, true, false, false, false))
                    .setRangDate(startDate, endDate)
                    .build()
            pvTime.show()
        }

        //宠物类型
        findViewById<RelativeLayout>(R.id.rl_pet_type).setOnClickListener {
            hideInput()

            typeOptions.show()
        }

        //宠物是否绝育
        findViewById<RelativeLayout>(R.id.rl_sterilization).setOnClickListener {
            hideInput()

            // Rebuilt on every tap. The chosen "是" or "否" text is compared with "是" at submit to
            // send 1 or 0, so the label must match exactly.
            val booleanList = arrayListOf<String>()
            booleanList.add("是")
            booleanList.add("否")
            val pvCustomOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
                findViewById<TextView>(R.id.ed_sterilization).text = booleanList[options1]
            }).build<String>()
            pvCustomOptions.setPicker(booleanList)
            pvCustomOptions.show()
        }

        //是否注射芯片
        findViewById<RelativeLayout>(R.id.rl_chip).setOnClickListener {
            hideInput()

            val booleanList = arrayListOf<String>()
            booleanList.add("是")
            booleanList.add("否")
            val pvCustomOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
                findViewById<TextView>(R.id.tv_chip).text = booleanList[options1]
            }).build<String>()
            pvCustomOptions.setPicker(booleanList)
            pvCustomOptions.show()
        }

        //是否注射疫苗
        findViewById<RelativeLayout>(R.id.rl_vaccines).setOnClickListener {
            hideInput()

            val booleanList = arrayListOf<String>()
            booleanList.add("是")
            booleanList.add("否")
            val pvCustomOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
                findViewById<TextView>(R.id.ed_vaccines).text = booleanList[options1]
            }).build<String>()
            pvCustomOptions.setPicker(booleanList)
            pvCustomOptions.show()
        }

        //防止软键盘遮挡EditText
        findViewById<EditText>(R.id.ed_notice).setOnTouchListener { v, event ->
            PreventKeyboardBlockUtil.getInstance(this@InternationConsignActivity).setBtnView(findViewById<TextView>(R.id.tv_submit)).register()
            return@setOnTouchListener false
        }

        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // Checks stop at the first failure, so one tap shows at most one toast.
            if (findViewById<EditText>(R.id.ed_start_city).text.isEmpty()) {
                ToastUtil.showToast(this, "请输入出发地")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.ed_end_city).text.isEmpty()) {
                ToastUtil.showToast(this, "请输入目的地")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.ed_person).text.isEmpty()) {
                ToastUtil.showToast(this, "请填写联系人")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.ed_phone).text.isEmpty()) {
                ToastUtil.showToast(this, "请填写联系电话")
                return@setOnClickListener
            }
            // Only the length is checked: ten characters fail and exactly eleven pass.
            if (findViewById<EditText>(R.id.ed_phone).text.length != 11) {
                ToastUtil.showToast(this, "请填写正确的联系电话")
                return@setOnClickListener
            }
            if (findViewById<TextView>(R.id.tv_consign_time).text.isEmpty()) {
                ToastUtil.showToast(this, "请选择托运时间")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.ed_nickname).text.isEmpty()) {
                ToastUtil.showToast(this, "请填写宠物昵称")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.ed_pet_age).text.isEmpty()) {
                ToastUtil.showToast(this, "请填写宠物年龄")
                return@setOnClickListener
            }
            if (findViewById<TextView>(R.id.ed_pet_type).text.isEmpty()) {
                ToastUtil.showToast(this, "请选择宠物类型")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.ed_pet_number).text.isEmpty()) {
                ToastUtil.showToast(this, "请填写宠物数量")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.ed_pet_weight).text.isEmpty()) {
                ToastUtil.showToast(this, "请填写宠物重量")
                return@setOnClickListener
            }
            // toIntOrNull rejects decimals and signs-only text, so a weight of "3.5" stops here.
            // This also keeps the later toInt() calls from throwing.
            if (findViewById<EditText>(R.id.ed_pet_age).text.toString().toIntOrNull() == null
                || findViewById<EditText>(R.id.ed_pet_number).text.toString().toIntOrNull() == null
                || findViewById<EditText>(R.id.ed_pet_weight).text.toString().toIntOrNull() == null) {
                ToastUtil.showToast(this, "请填写正确的宠物年龄、数量和重量")
                return@setOnClickListener
            }
            if (findViewById<TextView>(R.id.ed_sterilization).text.isEmpty()) {
                ToastUtil.showToast(this, "请选择宠物是否绝育")
                return@setOnClickListener
            }
            if (findViewById<TextView>(R.id.tv_chip).text.isEmpty()) {
                ToastUtil.showToast(this, "请选择宠物是否注射芯片")
                return@setOnClickListener
            }
            if (findViewById<TextView>(R.id.ed_vaccines).text.isEmpty()) {
                ToastUtil.showToast(this, "请选择宠物是否注射疫苗")
                return@setOnClickListener
            }
            // Disabled before the delay to block repeat submits. It is turned back on only in the
            // publish observer or in the catch block of publishOrder.
            findViewById<TextView>(R.id.tv_submit).isEnabled = false
            // Asks for the pet type list again so it may arrive during the delay below.
            if (mPetTypeBean == null) {
                onRequestData()
            }
            if(!mLoadingDialog.isShowing) mLoadingDialog.show()
            // Give a pending pet type request time to finish before publishing
            Handler().postDelayed({
                // Field values are read when the delay ends, so edits made during that second are
                // what get sent. Each yes/no label becomes 1 for "是" and 0 otherwise; chip goes
                // last, after the notice text.
                publishOrder(findViewById<EditText>(R.id.ed_start_city).text.toString(),
                        findViewById<EditText>(R.id.ed_end_city).text.toString(),
                        findViewById<EditText>(R.id.ed_person).text.toString(),
                        findViewById<EditText>(R.id.ed_phone).text.toString(),
                        findViewById<TextView>(R.id.tv_consign_time).text.toString(),
                        findViewById<EditText>(R.id.ed_nickname).text.toString(),
                        findViewById<EditText>(R.id.ed_pet_age).text.toString().toInt(),
                        findViewById<TextView>(R.id.ed_pet_type).text.toString(),
                        findViewById<EditText>(R.id.ed_pet_number).text.toString().toInt(),
                        findViewById<EditText>(R.id.ed_pet_weight).text.toString().toInt(),
                        if (findViewById<TextView>(R.id.ed_sterilization).text.toString() == "是") 1 else 0,
                        if (findViewById<TextView>(R.id.ed_vaccines).text.toString() == "是") 1 else 0,
                        findViewById<EditText>(R.id.ed_notice).text.toString(),
                        if (findViewById<TextView>(R.id.tv_chip).text.toString() == "是") 1 else 0
                )
            }, 1000)
        }
    }

    /**
     * Converts form values into a PublishOrderPost and observes the server reply. Every exception
     * thrown while building the request goes to the catch block, which resets the UI.
     */
    fun publishOrder(startAddress: String, endAddress: String, person: String, phone: String,
                     consignTime: String, petNick: String, petAge: Int, petType: String, petNum: Int, petWeight: Int,
                     isSterilization: Int, isVaccines: Int, remark: String, isChip: Int) {
        try {
            val start = JsonObject()
            start.addProperty("province_id", mStartProvinceId)
            start.addProperty("city_id", mStartCityId)
            start.addProperty("area_id", mStartAreaId)
            start.addProperty("address_info", startAddress)
            // Both coordinates must be nonzero; a single 0.0 leaves out all three location
            // properties.
            if (mStartLatitude != 0.0 && mStartLongtitude != 0.0) {
                start.addProperty("address_name", startAddress)
                start.addProperty("longitude", mStartLongtitude.toString())
                start.addProperty("latitude", mStartLatitude.toString())
            }

            val end = JsonObject()
            end.addProperty("province_id", mEndProvinceId)
            end.addProperty("city_id", mEndCityId)
            end.addProperty("area_id", mEndAreaId)
            end.addProperty("address_info", endAddress)
            if (mEndLatitude != 0.0 && mEndLongtitude != 0.0) {
                end.addProperty("address_name", endAddress)
                end.addProperty("longitude", mEndLongtitude.toString())
                end.addProperty("latitude", mEndLatitude.toString())
            }

            // type stays 0 when no name matches or the list is empty. The loop keeps the last
            // match: if two type names both contain the label, the later id wins.
            var type = 0
            // The !! throws when the pet type list has still not arrived after the delay. The
            // catch below then closes the loading dialog with a message and re-enables submit.
            for (index in 0 until mPetTypeBean!!.types.size) {
                if (mPetTypeBean!!.types[index].name.contains(petType)) {
                    type = mPetTypeBean!!.types[index].id
                }
            }

            // The start and end objects are passed by the local names start and end. The contact,
            // pet and time values come from the form, and the yes/no flags are 1 or 0.
            evrovioPetViewModel.publishOrder(
                    PublishOrderPost(start, end, 2, person, phone, type, petNick, petAge, petWeight, isSterilization, isVaccines, petNum, remark, consignTime, null, null, isChip)
            ).observe(this, Observer {
                // Runs for every reply, including null, so the dialog always closes and submit
                // works again. Only code 0 opens the success screen, passing the title and
                // order_id, and finishes this form so Back does not return to it. Other replies
                // show no message.
                mLoadingDialog.dismiss()
                findViewById<TextView>(R.id.tv_submit).isEnabled = true
                if (it != null && it.code == 0) {
                    val intent = Intent(this, ConsignSuccessActivity::class.java)
                    intent.putExtra("title", "国际宠物托运")
                    intent.putExtra("order_id", it.order_id)
                    startActivity(intent)
                    finish()
                }
            })
        } catch (e: Exception) {
            // Any failure while building the request lands here: the loading dialog closes, the
            // user is told, and the button is re-enabled so the user can submit again.
            mLoadingDialog.dismiss()
            findViewById<TextView>(R.id.tv_submit).isEnabled = true
            ToastUtil.showToast(this, "服务器故障，请稍后再试")
            e.printStackTrace()
        }
    }

    /**
     * Supplies the layout that holds every view id looked up in this activity.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_internation_consign
    }
}

/*
 * Shows the details of one order, fetched by the id passed in the "order_id" extra, and offers a
 * publish button that sends the user on to place a new inland order. initView stores the id and
 * wires the buttons. onRequestData asks the shared view model for the detail and observes the
 * result. A successful result is handed to initData, which copies each order field into its label.
 */
package com.evrovio.pet.activity

import android.content.Intent
import androidx.lifecycle.Observer
import com.evrovio.pet.R
import com.evrovio.pet.base.BaseActivity
import com.evrovio.pet.base.MyApplication
import com.evrovio.pet.bean.Order
import com.evrovio.pet.bean.OrderDetailBean
import kotlinx.android.synthetic.main.activity_common_order_detail.*

class CommonOrderDetailActivity : BaseActivity() {

    private var order_id = 0L

    // Reads order_id, so it depends on initView having stored the extra first. Otherwise the
    // request goes out with 0.
    override fun onRequestData() {
        evrovioPetViewModel.orderDetail(order_id)
            .observe(this, Observer<OrderDetailBean> { bean: OrderDetailBean? ->
                if (bean != null && bean.code == 0) {
                    initData(bean.order)
                }
            })
    }

    private fun initData(bean: Order) {
        tv_order_no.text = bean.sn
        tv_order_time.text = bean.created_at
        tv_start_city.text = bean.origin
        tv_trans_time.text = bean.transport_at
        tv_end_city.text = bean.target
        tv_contact_person.text = bean.contact_name
        tv_contact_phone.text = bean.contact_mobile
        tv_nickname.text = bean.pet_name
        // The age number is followed by a unit suffix, and the weight is followed by " KG".
        tv_age.text = bean.pet_age.toString() + "岁"
        tv_type.text = bean.pet_type
        tv_number.text = bean.pet_num.toString()
        tv_weight.text = bean.pet_weight.toString() + " KG"

        var transportWayList = ""
        // Each entry is followed by one space, so ["a", "b"] becomes "a b " with a trailing space.
        // An empty list gives empty text. The services list below is built the same way.
        for (i in bean.transport_ways.indices) {
            transportWayList += bean.transport_ways[i] + " "
        }
        tv_consign_type.text = transportWayList

        var serviceList = ""
        for (i in bean.services.indices) {
            serviceList += bean.services[i] + " "
        }
        tv_service_list.text = serviceList

        // Only the value 1 shows the "yes" label. Any other value, including 0, shows the "no"
        // label. The vaccines flag works the same way.
        tv_sterilization.text = if (bean.is_sterilization==1) "是" else "否"
        tv_vaccines.text = if (bean.is_vaccines==1) "是" else "否"
        tv_remark.text = bean.remark
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_common_order_detail
    }

    override fun initView() {
        // A missing extra leaves the id at 0.
        order_id = intent.getLongExtra("order_id", 0)

        stv_title.setLeftImageViewClickListener { finish() }

        tv_publish.setOnClickListener {
            if (MyApplication.getInstances().isLogin()) {
                startActivity(
                    Intent(
                        this@CommonOrderDetailActivity,
                        InlandConsignActivity::class.java
                    )
                )
                // Closing this screen means back from the consign form skips the detail. The login
                // branch keeps it open so the user returns here.
                finish()
            } else {
                startActivity(Intent(this@CommonOrderDetailActivity, LoginActivity::class.java))
            }
        }
    }
}

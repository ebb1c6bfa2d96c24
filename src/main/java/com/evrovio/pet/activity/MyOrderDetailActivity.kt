/*
 * Shows one order's details: initView reads order_id from the intent and sets up the offers list,
 * then onRequestData loads that order through the shared view model and initData copies its fields
 * into the text views and hands its offers to the adapter. onRequestData and initData both rely on
 * initView having run first, since order_id would still be 0 and mAdapter would be uninitialised.
 */
package com.evrovio.pet.activity

import android.annotation.SuppressLint
import android.graphics.Rect
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrovio.pet.R
import com.evrovio.pet.adapter.OffersListAdapter
import com.evrovio.pet.base.BaseActivity
import com.evrovio.pet.bean.Order
import com.evrovio.pet.bean.OrderDetailBean
import com.evrovio.pet.utils.DimenUtil
import kotlinx.android.synthetic.main.activity_my_order_detail.*

/**
 * 我的订单详情页面
 */
class MyOrderDetailActivity : BaseActivity() {

    // Stays 0 when the intent carries no order_id extra, and that 0 is then what gets requested.
    private var order_id = 0L
    private lateinit var mAdapter: OffersListAdapter

    override fun onRequestData() {
        evrovioPetViewModel.orderDetail(order_id)
            .observe(this, Observer<OrderDetailBean> {
                if (it != null) {
                    // Only a reply with code 0 fills the page; a null reply or any other code
                    // leaves every field as the layout inflated it.
                    if (it.code == 0) {
                        initData(it.order)
                    }
                }
            })
    }

    @SuppressLint("SetTextI18n")
    private fun initData(bean: Order) {
        findViewById<TextView>(R.id.tv_order_no).text = bean.sn
        findViewById<TextView>(R.id.tv_order_time).text = bean.created_at
        findViewById<TextView>(R.id.tv_start_city).text = bean.origin
        findViewById<TextView>(R.id.tv_trans_time).text = bean.transport_at
        findViewById<TextView>(R.id.tv_end_city).text = bean.target
        findViewById<TextView>(R.id.tv_contact_person).text = bean.contact_name
        findViewById<TextView>(R.id.tv_contact_phone).text = bean.contact_mobile
        findViewById<TextView>(R.id.tv_nickname).text = bean.pet_name
        findViewById<TextView>(R.id.tv_age).text = bean.pet_age.toString() + "岁"
        findViewById<TextView>(R.id.tv_type).text = bean.pet_type
        findViewById<TextView>(R.id.tv_number).text = bean.pet_num.toString()
        findViewById<TextView>(R.id.tv_weight).text = bean.pet_weight.toString() + " KG"
        // Each transport way is followed by a space, so ["A", "B"] becomes "A B " with a trailing
        // space and an empty list gives an empty string; services below are joined the same way.
        var transType = ""
        for (i in bean.transport_ways.indices){
            transType  = "$transType${bean.transport_ways[i]} "
        }
        findViewById<TextView>(R.id.tv_consign_type).text = transType
        var service = ""
        for (i in bean.services.indices){
            service  = "$service${bean.services[i]} "
        }
        findViewById<TextView>(R.id.tv_service_list).text = service
        // Only the value 1 picks the first label; 0 or any other number shows the second.
        findViewById<TextView>(R.id.tv_sterilization).text =
            if (bean.is_sterilization == 1) "是" else "否"
        findViewById<TextView>(R.id.tv_vaccines).text = if (bean.is_vaccines == 1) "是" else "否"
        findViewById<TextView>(R.id.tv_remark).text = bean.remark
        // An empty offers list leaves the adapter's current rows in place rather than clearing
        // them.
        if (bean.offers.isNotEmpty()){
            mAdapter.replaceData(bean.offers)
        }
    }

    override fun initView() {
        order_id = intent.getLongExtra("order_id",0)
        mAdapter = OffersListAdapter(R.layout.adapter_my_order_offer,this)
        rv_price.layoutManager = LinearLayoutManager(this)
        rv_price.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                outRect.bottom = DimenUtil.dp2px(mActivity, 10f)
            }
        })
        rv_price.adapter = mAdapter
        stv_title.setLeftImageViewClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_order_detail
    }
}

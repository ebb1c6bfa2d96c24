/*
 * Binds MyOrder rows: order number, a status label and colour, the action buttons that status
 * allows, route cities, creation time and click listeners. The listeners open the detail, payment
 * confirmation or comment screens, or call the business. The adapter keeps the hosting activity to
 * start screens and to check and request the CALL_PHONE permission, and some listeners use the
 * base class's mContext instead. On each bind all five action views are hidden first, then the
 * status branch shows only the ones that belong to it.
 */
package com.evrovio.pet.adapter

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrovio.pet.R
import com.evrovio.pet.activity.CommentActivity
import com.evrovio.pet.activity.MyOrderDetailActivity
import com.evrovio.pet.activity.OrderConfirmActivity
import com.evrovio.pet.bean.MyOrder

/**
 * desc：我的订单列表  适配器
 */
class MyOrderListAdapter : BaseQuickAdapter<MyOrder, BaseViewHolder> {

    /**
     * Every constructor requires the activity. Permission requests go through it with code 555, so
     * that activity is the one that receives the permission result.
     */
    private var mActivity: AppCompatActivity

    constructor(layoutResId: Int, data: List<MyOrder>?, activity: AppCompatActivity) : super(
        layoutResId,
        data
    ) {
        mActivity = activity
    }

    constructor(data: List<MyOrder>?, activity: AppCompatActivity) : super(data) {
        mActivity = activity
    }

    constructor(layoutResId: Int, activity: AppCompatActivity) : super(layoutResId) {
        mActivity = activity
    }

    override fun convert(helper: BaseViewHolder, item: MyOrder) {
        helper.getView<TextView>(R.id.tv_order_no).text = "订单号：${item.sn}"

        // Hiding everything first matters because rows are recycled: a button shown for an earlier
        // order would otherwise stay visible. A status outside 0 to 5 leaves all five hidden and
        // does not reset tv_status.
        helper.getView<TextView>(R.id.tv_contact).visibility = View.GONE
        helper.getView<TextView>(R.id.tv_price).visibility = View.GONE
        helper.getView<TextView>(R.id.tv_to_pay).visibility = View.GONE
        helper.getView<TextView>(R.id.tv_contact2).visibility = View.GONE
        helper.getView<TextView>(R.id.tv_comment).visibility = View.GONE


        // Status 0 shows tv_price, 1 shows tv_to_pay, 2 and 4 show tv_contact2, 3 shows tv_contact
        // and tv_comment, and 5 shows none. Status 1 is the only one drawn in a different colour.
        when (item.status) {
            //竞价中
            0 -> {
                helper.getView<TextView>(R.id.tv_status).text = "竞价中"
                helper.getView<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#898383"))
                helper.getView<TextView>(R.id.tv_price).visibility = View.VISIBLE
            }
            //待支付
            1 -> {
                helper.getView<TextView>(R.id.tv_status).text = "待支付"
                helper.getView<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#F36963"))
                helper.getView<TextView>(R.id.tv_to_pay).visibility = View.VISIBLE
            }
            //进行中
            2 -> {
                helper.getView<TextView>(R.id.tv_status).text = "进行中"
                helper.getView<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#898383"))
                helper.getView<TextView>(R.id.tv_contact2).visibility = View.VISIBLE
            }
            //待评价
            3 -> {
                helper.getView<TextView>(R.id.tv_status).text = "待评价"
                helper.getView<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#898383"))
                helper.getView<TextView>(R.id.tv_contact).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_comment).visibility = View.VISIBLE

            }
            //已完成
            4 -> {
                helper.getView<TextView>(R.id.tv_status).text = "已完成"
                helper.getView<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#898383"))
                helper.getView<TextView>(R.id.tv_contact2).visibility = View.VISIBLE
            }
            //已取消
            5 -> {
                helper.getView<TextView>(R.id.tv_status).text = "已取消"
                helper.getView<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#898383"))
            }
        }

        // Same truncation as the lobby list: the full text for type 1, otherwise at most five
        // characters for each city.
        if (item.type == 1) {
            helper.getView<TextView>(R.id.tv_start_city).text = item.origin
            helper.getView<TextView>(R.id.tv_end_city).text = item.target
        } else {
            if (item.origin.length > 5)
                helper.getView<TextView>(R.id.tv_start_city).text = item.origin.subSequence(0, 5)
            else
                helper.getView<TextView>(R.id.tv_start_city).text =
                    item.origin.subSequence(0, item.origin.length)

            if (item.target.length > 5)
                helper.getView<TextView>(R.id.tv_end_city).text = item.target.subSequence(0, 5)
            else
                helper.getView<TextView>(R.id.tv_end_city).text =
                    item.target.subSequence(0, item.target.length)
        }

        helper.getView<TextView>(R.id.tv_time).text = item.created_at

        //查看详情
        helper.getView<TextView>(R.id.tv_price).setOnClickListener {
            // The listeners are attached on every bind, whether or not the view is visible. Each
            // bind replaces the earlier listener, so the click always uses the order currently
            // bound to that row.
            var intent = Intent(mContext, MyOrderDetailActivity::class.java)
            intent.putExtra("order_id", item.id)
            mContext.startActivity(intent)
        }

        //去支付
        helper.getView<TextView>(R.id.tv_to_pay).setOnClickListener {
            // The payment confirmation screen receives three extras: the offer id, the order id
            // and the business mobile.
            var intent = Intent(mActivity, OrderConfirmActivity::class.java)
            intent.putExtra("offer_id", item.offer_id)
            intent.putExtra("order_id", item.id)
            intent.putExtra("mobile", item.business_mobile)
            mActivity.startActivity(intent)
        }
        //联系车主
        helper.getView<TextView>(R.id.tv_contact2).setOnClickListener {
            // An empty business_mobile makes the tap do nothing.
            if (item.business_mobile.isNotEmpty()) {
                //查看动态权限
                if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    // ACTION_CALL dials without asking the user, which is why CALL_PHONE is
                    // checked first. When the permission is missing, it is only requested and no
                    // call is placed, so the user has to tap again after granting it.
                    val intent = Intent(
                        Intent.ACTION_CALL, Uri.parse("tel:" + item.business_mobile)
                    )
                    mActivity.startActivity(intent)
                } else {
                    //申请权限
                    mActivity.requestPermissions(
                        arrayOf(Manifest.permission.CALL_PHONE),
                        555
                    )
                }
            }
        }
        //联系车主
        helper.getView<TextView>(R.id.tv_contact).setOnClickListener {
            // Same call flow as tv_contact2, but for status 3 rows.
            if (item.business_mobile.isNotEmpty()) {
                //查看动态权限
                if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    val intent = Intent(
                        Intent.ACTION_CALL, Uri.parse("tel:" + item.business_mobile)
                    )
                    mContext.startActivity(intent)
                } else {
                    //申请权限
                    mActivity.requestPermissions(
                        arrayOf(Manifest.permission.CALL_PHONE),
                        555
                    )
                }
            }
        }
        //评论
        helper.getView<TextView>(R.id.tv_comment).setOnClickListener {
            // The comment screen receives the order id, plus business_name as "company" and
            // business_praise as "grade".
            var intent = Intent(mContext, CommentActivity::class.java)
            intent.putExtra("order_id", item.id)
            intent.putExtra("company", item.business_name)
            intent.putExtra("grade", item.business_praise)
            mContext.startActivity(intent)
        }
    }
}

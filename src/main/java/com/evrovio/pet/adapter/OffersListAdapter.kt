/*
 * Binds a list of quote offers to rows through BaseQuickAdapter and lets the user call the quoting
 * business or accept its quote. The library calls convert once per visible row, which fills the
 * text, the star images and the two click listeners. Accepting goes through acceptPrice, which
 * sends the offer id to the shared EvrovioPetViewModel and observes the returned LiveData. A
 * successful reply opens OrderConfirmActivity. Every constructor must receive the hosting
 * activity, because the phone call, the permission request, the LiveData observation and the
 * navigation all run against it.
 */
package com.evrovio.pet.adapter

import android.Manifest.permission.CALL_PHONE
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrovio.pet.R
import com.evrovio.pet.activity.OrderConfirmActivity
import com.evrovio.pet.bean.AcceptPricePost
import com.evrovio.pet.bean.Offers
import com.evrovio.pet.network.EvrovioPetViewModel
import com.evrovio.pet.utils.ToastUtil

class OffersListAdapter : BaseQuickAdapter<Offers, BaseViewHolder> {

    /**
     * Host activity. It is the permission owner, the LiveData lifecycle owner and the launcher for
     * the call and order screens.
     */
    private var mActivity: AppCompatActivity
    /**
     * Set in every constructor from the activity's ViewModelProvider, so it is never left
     * uninitialised.
     */
    var evrovioPetViewModel: EvrovioPetViewModel

     constructor(
        layoutResId: Int,
        data: MutableList<Offers>?,
        activity: AppCompatActivity
    ) : super(layoutResId, data) {
         mActivity=activity
         // Scoped to the activity, so this adapter gets the same EvrovioPetViewModel instance
         // the activity and its other users get.
         evrovioPetViewModel = ViewModelProviders.of(activity).get(EvrovioPetViewModel::class.java)
    }

     /**
      * Same setup as above, but no layout id is passed on to the superclass.
      */
     constructor(data: MutableList<Offers>?, activity: AppCompatActivity) : super(data) {
         mActivity=activity
         evrovioPetViewModel = ViewModelProviders.of(activity).get(EvrovioPetViewModel::class.java)
    }

     constructor(layoutResId: Int, activity: AppCompatActivity) : super(layoutResId) {
         mActivity=activity
         evrovioPetViewModel = ViewModelProviders.of(activity).get(EvrovioPetViewModel::class.java)
    }

    /**
     * Called for each row as it is bound, so every field and listener must be set again here
     * rather than once. Recycled views keep what an earlier item left on them.
     */
    override fun convert(helper: BaseViewHolder, item: Offers) {

        helper.getView<TextView>(R.id.tv_company).text = item.business_name
        helper.getView<TextView>(R.id.tv_paise).text = item.business_praise + "%好评"
        // business_star fills that many leading stars with the selected image, e.g. 3 gives stars
        // 1 to 3 selected and 4 to 5 unselected. Values outside 0 to 5 match no branch, so the
        // five star views keep the images they had before.
        when (item.business_star) {
            0 -> {
                helper.getView<ImageView>(R.id.iv_star1)
                    .setImageResource(R.mipmap.ic_comment_unselect)
                helper.getView<ImageView>(R.id.iv_star2)
                    .setImageResource(R.mipmap.ic_comment_unselect)
                helper.getView<ImageView>(R.id.iv_star3)
                    .setImageResource(R.mipmap.ic_comment_unselect)
                helper.getView<ImageView>(R.id.iv_star4)
                    .setImageResource(R.mipmap.ic_comment_unselect)
                helper.getView<ImageView>(R.id.iv_star5)
                    .setImageResource(R.mipmap.ic_comment_unselect)
            }
            1 -> {
                helper.getView<ImageView>(R.id.iv_star1)
                    .setImageResource(R.mipmap.ic_comment_select)
                helper.getView<ImageView>(R.id.iv_star2)
                    .setImageResource(R.mipmap.ic_comment_unselect)
                helper.getView<ImageView>(R.id.iv_star3)
                    .setImageResource(R.mipmap.ic_comment_unselect)
                helper.getView<ImageView>(R.id.iv_star4)
                    .setImageResource(R.mipmap.ic_comment_unselect)
                helper.getView<ImageView>(R.id.iv_star5)
                    .setImageResource(R.mipmap.ic_comment_unselect)
            }
            2 -> {
                helper.getView<ImageView>(R.id.iv_star1)
                    .setImageResource(R.mipmap.ic_comment_select)
                helper.getView<ImageView>(R.id.iv_star2)
                    .setImageResource(R.mipmap.ic_comment_select)
                helper.getView<ImageView>(R.id.iv_star3)
                    .setImageResource(R.mipmap.ic_comment_unselect)
                helper.getView<ImageView>(R.id.iv_star4)
                    .setImageResource(R.mipmap.ic_comment_unselect)
                helper.getView<ImageView>(R.id.iv_star5)
                    .setImageResource(R.mipmap.ic_comment_unselect)
            }
            3 -> {
                helper.getView<ImageView>(R.id.iv_star1)
                    .setImageResource(R.mipmap.ic_comment_select)
                helper.getView<ImageView>(R.id.iv_star2)
                    .setImageResource(R.mipmap.ic_comment_select)
                helper.getView<ImageView>(R.id.iv_star3)
                    .setImageResource(R.mipmap.ic_comment_select)
                helper.getView<ImageView>(R.id.iv_star4)
                    .setImageResource(R.mipmap.ic_comment_unselect)
                helper.getView<ImageView>(R.id.iv_star5)
                    .setImageResource(R.mipmap.ic_comment_unselect)
            }
            4 -> {
                helper.getView<ImageView>(R.id.iv_star1)
                    .setImageResource(R.mipmap.ic_comment_select)
                helper.getView<ImageView>(R.id.iv_star2)
                    .setImageResource(R.mipmap.ic_comment_select)
                helper.getView<ImageView>(R.id.iv_star3)
                    .setImageResource(R.mipmap.ic_comment_select)
                helper.getView<ImageView>(R.id.iv_star4)
                    .setImageResource(R.mipmap.ic_comment_select)
                helper.getView<ImageView>(R.id.iv_star5)
                    .setImageResource(R.mipmap.ic_comment_unselect)
            }
            5 -> {
                helper.getView<ImageView>(R.id.iv_star1)
                    .setImageResource(R.mipmap.ic_comment_select)
                helper.getView<ImageView>(R.id.iv_star2)
                    .setImageResource(R.mipmap.ic_comment_select)
                helper.getView<ImageView>(R.id.iv_star3)
                    .setImageResource(R.mipmap.ic_comment_select)
                helper.getView<ImageView>(R.id.iv_star4)
                    .setImageResource(R.mipmap.ic_comment_select)
                helper.getView<ImageView>(R.id.iv_star5)
                    .setImageResource(R.mipmap.ic_comment_select)
            }
        }
        // The price is shown as label, then item.money, then a unit suffix, with no number
        // formatting.
        helper.getView<TextView>(R.id.tv_price_detail).text = "报价：" + item.money + "元"
        val ways = item.transport_ways
        var strWays = ""
        // Joins the list with a space after each entry, e.g. ["A","B"] gives "A B ". An empty list
        // leaves only the label. The two loops below follow the same pattern.
        for (i in ways.indices) {
            strWays += ways[i] + " "
        }
        helper.getView<TextView>(R.id.tv_consign).text = "托运方式：" + strWays
        val transport_services = item.services
        var strServices = ""
        for (i in transport_services.indices) {
            strServices += transport_services[i] + " "
        }
        helper.getView<TextView>(R.id.tv_services).text = "托运服务：" + strServices
        val other_services = item.others
        var strOtherServices = ""
        for (i in other_services.indices) {
            strOtherServices += other_services[i] + " "
        }
        helper.getView<TextView>(R.id.tv_others).text = "其他服务：" + strOtherServices;
        // A new listener is attached on every bind, replacing the previous one. It captures this
        // row's item, so the call goes to the right business.
        helper.getView<LinearLayout>(R.id.ll_contact_phone).setOnClickListener {
            if (item.business_mobile.isNullOrEmpty()) {
                ToastUtil.showToast(mContext, "商家未提供联系方式")
            } else {
                // ACTION_CALL dials straight away and needs CALL_PHONE at runtime, so the intent
                // is only fired once the permission is granted.
                if (ActivityCompat.checkSelfPermission(mActivity, CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + item.business_mobile))
                    mActivity.startActivity(intent)
                } else {
                    // Asks for the permission only. The click does not place a call, and the
                    // result is delivered to the activity's permission callback with request code
                    // 555.
                    mActivity.requestPermissions(arrayOf(CALL_PHONE), 555)
                }
            }
        };
        helper.getView<TextView>(R.id.tv_confirm).setOnClickListener {
            // Disabled until the accept request returns
            it.isEnabled=false;
            // Passes the clicked view along so acceptPrice can re-enable it when a reply arrives.
            acceptPrice(item.id,item.business_mobile,it)
        };
    }

    /**
     * Posts an AcceptPricePost built from the offer id. The mobile number is not sent; it is only
     * forwarded to the next screen.
     */
    private fun acceptPrice(offersId: Long, mobile: String?,view:View) {
        val acceptPrice = evrovioPetViewModel.acceptPrice(AcceptPricePost(offersId))
        // Observing with the activity as lifecycle owner means replies are delivered only while
        // the activity is active, and the observer is removed when it is destroyed. A fresh
        // LiveData and observer are created on each click.
        acceptPrice.observe(mActivity, Observer {
            view.isEnabled=true
            // A code of 0 is the only case treated as accepted. A null reply or any other code
            // falls to the toast branch.
            if (it != null && it.code == 0) {
                val intent = Intent(mActivity, OrderConfirmActivity::class.java)
                // OrderConfirmActivity reads these extra keys, offer_id, order_id and mobile, so
                // renaming them here means renaming them there as well.
                intent.putExtra("offer_id", it.offer_id);
                intent.putExtra("order_id", it.order_id);
                intent.putExtra("mobile", mobile);
                mActivity.startActivity(intent)
            } else {
                // it may be null here, in which case the message passed to the toast is null too.
                ToastUtil.showToast(mActivity, it?.message)
            }
        })
    }


}

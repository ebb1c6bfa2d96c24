/*
 * Shows the signed-in user's profile screen, with an avatar, a name, three order-status markers,
 * and rows that open order lists, the lottery, a customer-service call, logout, and two web pages.
 * initView sets every click handler once. Each time the fragment resumes, onResume reads the
 * stored user info again, fills in the avatar and name, and calls getMyNotice, which updates the
 * status markers. The "evrovio" shared preferences hold "userInfo" for onResume, and logout clears
 * them and posts a "Logout" event through LiveEventBus.
 */
package com.evrovio.pet.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.evrovio.pet.MainActivity
import com.evrovio.pet.R
import com.evrovio.pet.activity.LoginActivity
import com.evrovio.pet.activity.MyLotteryActivity
import com.evrovio.pet.activity.MyOrderListActivity
import com.evrovio.pet.activity.WebViewActivity
import com.evrovio.pet.base.BaseClickListener
import com.evrovio.pet.base.BaseFragment
import com.evrovio.pet.base.MyApplication
import com.evrovio.pet.bean.NoticeBean
import com.evrovio.pet.bean.UserInfoBean
import com.evrovio.pet.dialog.ContentDialog
import com.xuexiang.xutil.data.SPUtils

class MineFm : BaseFragment() {
    /**
     * Each of the three NoticeBean flags controls one marker: true makes it visible and false sets
     * it to GONE. For example, wait_offer=true and wait_pay=false show v_status1 and hide
     * v_status2. A null reply, or one with a non-zero code, leaves the markers unchanged.
     */
    private fun getMyNotice(mobile : String){
        // The callback calls requireView(), which throws if the fragment has no view at the time
        // the LiveData emits.
        evrovioPetViewModel.getMyNotice(mobile).observe(this, Observer<NoticeBean> {
            if (it != null && it.code == 0){
                if (it.wait_offer){
                    requireView().findViewById<View>(R.id.v_status1).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<View>(R.id.v_status1).visibility = View.GONE
                }
                if (it.wait_pay){
                    requireView().findViewById<View>(R.id.v_status2).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<View>(R.id.v_status2).visibility = View.GONE
                }
                if (it.wait_valuation){
                    requireView().findViewById<View>(R.id.v_status3).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<View>(R.id.v_status3).visibility = View.GONE
                }
            }
        })
    }
    override fun getLayoutId(): Int {
        return R.layout.fm_mine
    }

    override fun initView() {
        // Every order row opens MyOrderListActivity. rl_order sends no "type" extra, rl_status1 to
        // rl_status3 send 1 to 3, and rl_status4 sends 0.
        requireView().findViewById<RelativeLayout>(R.id.rl_order).setOnClickListener {
            startActivity(Intent(requireActivity(),MyOrderListActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_status1).setOnClickListener {
            var intent = Intent(requireActivity(),MyOrderListActivity::class.java)
            intent.putExtra("type",1)
            startActivity(intent)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_status2).setOnClickListener {
            var intent = Intent(requireActivity(),MyOrderListActivity::class.java)
            intent.putExtra("type",2)
            startActivity(intent)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_status3).setOnClickListener {
            var intent = Intent(requireActivity(),MyOrderListActivity::class.java)
            intent.putExtra("type",3)
            startActivity(intent)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_status4).setOnClickListener {
            var intent = Intent(requireActivity(),MyOrderListActivity::class.java)
            intent.putExtra("type",0)
            startActivity(intent)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_customer_service).setOnClickListener {
            // Call customer service directly, or ask for the call permission first
            if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                // ACTION_CALL places the call at once without a dialer screen, so it may only run
                // after the CALL_PHONE check passes.
                var intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "10000000000"))
                startActivity(intent)
            }else{
                // The result comes back to the fragment's permission callback under request code
                // 555. This handler does not place the call after asking, so the user must tap
                // again once the permission is granted.
                requestPermissions(arrayOf(Manifest.permission.CALL_PHONE),555)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_lottery).setOnClickListener {
            startActivity(Intent(requireActivity(),MyLotteryActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_logout).setOnClickListener {
            // The row is disabled while the dialog is open so further taps cannot open a second
            // dialog. The dialog's callback enables it again.
            requireView().findViewById<RelativeLayout>(R.id.rl_logout).isEnabled = false
            var dialog = ContentDialog(requireActivity(),"确定要退出登录吗？",object : BaseClickListener{
                override fun click(value: String) {
                    requireView().findViewById<RelativeLayout>(R.id.rl_logout).isEnabled = true
                    // A non-empty value means the user confirmed the logout
                    if (value.isNotEmpty()){
                        // Clearing this file removes the "userInfo" entry, so onResume then finds
                        // no stored user to show.
                        SPUtils.clear(SPUtils.getSharedPreferences("evrovio"))
                        // Listeners on the "Logout" channel receive an empty string, so only the
                        // event itself matters, not its payload.
                        LiveEventBus.get<Any>("Logout").post("")
                    }
                }
            })
            dialog.show()
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_privacy).setOnClickListener {
            // WebViewActivity receives the page title and address through the "title" and "url"
            // extras.
            var intent = Intent(requireActivity(), WebViewActivity::class.java)
            intent.putExtra("title","隐私政策")
            intent.putExtra("url","https://pet.example/privacy")
            startActivity(intent)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_agreement).setOnClickListener {
            var intent = Intent(requireActivity(), WebViewActivity::class.java)
            intent.putExtra("title","用户协议")
            intent.putExtra("url","https://pet.example/privacy_agreement")
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // A signed-out user is sent to LoginActivity on every resume while MainActivity.curIndex
        // is 3. The rest of the method still runs.
        if (!MyApplication.getInstances().isLogin() && MainActivity.curIndex == 3){
            startActivity(Intent(requireActivity(),LoginActivity::class.java))
        }
        if (MyApplication.getInstances().isLogin()){
            // If no UserInfoBean is stored under "userInfo", the name and avatar keep what they
            // showed before and no notice request is made.
            var obj = SPUtils.getObject(SPUtils.getSharedPreferences("evrovio"),"userInfo",UserInfoBean::class.java)
            if (obj != null){
                Glide.with(requireActivity()).load(obj.user.avatar).into(requireView().findViewById<ImageView>(R.id.iv_head))
                requireView().findViewById<TextView>(R.id.tv_name).text = obj.user.name
                // The notice request is keyed by the user's mobile number and repeats on each
                // resume, so the markers are refreshed every time the screen returns.
                getMyNotice(obj.user.mobile)
            }
        }
    }

    override fun onRequestData() {

    }
}

/*
 * Drives the home tab: it fills the top banner from the server, opens a guide screen for
 * international shipping, and decides whether the lottery icon is shown. The icon's visibility is
 * set from three places (the "HomeGift" event, the onResume check and the lottery-status answer),
 * and whichever runs last wins. Logged-out users get the gift dialog during setup and always see
 * the icon on resume, and tapping it sends them to login instead of the lottery.
 */
package com.evrovio.pet.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.evrovio.pet.R
import com.evrovio.pet.activity.InternationConsignGuideActivity
import com.evrovio.pet.activity.LoginActivity
import com.evrovio.pet.activity.LotteryActivity
import com.evrovio.pet.base.BaseFragment
import com.evrovio.pet.base.MyApplication
import com.evrovio.pet.bean.Banner
import com.evrovio.pet.dialog.HomeGiftDialog
import com.stx.xhb.xbanner.XBanner

class HomeFm : BaseFragment(){
    override fun getLayoutId() = R.layout.fm_home

    override fun initView() {
        // The gift dialog is offered only to logged-out users, once each time initView runs.
        if (!MyApplication.getInstances().isLogin()){
            HomeGiftDialog(requireActivity()).show()
        }

        // The fragment is the lifecycle owner, so the subscription ends with it. The activity
        // check keeps the view from being touched while the host is finishing or destroyed.
        LiveEventBus.get<Any>("HomeGift").observe(this, Observer {
            if (!requireActivity().isDestroyed && !requireActivity().isFinishing){
                view!!.findViewById<ImageView>(R.id.iv_lottery).visibility = View.VISIBLE
            }
        })
        view!!.findViewById<ImageView>(R.id.iv_internation).setOnClickListener {
            startActivity(Intent(requireActivity(),InternationConsignGuideActivity::class.java))
        }


        view!!.findViewById<ImageView>(R.id.iv_lottery).setOnClickListener {
            // Login is checked at tap time, so a user who logs in later reaches the lottery on the
            // next tap.
            if (!MyApplication.getInstances().isLogin()){
                startActivity(Intent(requireActivity(),LoginActivity::class.java))

            }else{
                startActivity(Intent(requireActivity(),LotteryActivity::class.java))

            }
        }

    }

    override fun onRequestData() {
        evrovioPetViewModel.banners().observe(this){
            // A null answer or any non-zero code leaves the banner as it was.
            if(it != null && it.code == 0) {
                initBanner(it.banners)
            }
        }
    }

    private fun getLotteryStatus() {
        evrovioPetViewModel.checkLotteryStatus().observe(this,Observer{
            if (it != null && it.code == 0){
                // When is_draw is true the icon is shown. When it is false the icon is hidden with
                // GONE, so it takes no space.
                if (it.is_draw){
                    view!!.findViewById<ImageView>(R.id.iv_lottery).visibility = View.VISIBLE
                }else{
                    view!!.findViewById<ImageView>(R.id.iv_lottery).visibility = View.GONE
                }
            }
        })
    }

    private fun initBanner(banners: List<Banner>?) {
        // A null or empty list returns early and keeps whatever the banner already shows.
        if (banners.isNullOrEmpty()) return
        // picList keeps the order of the banners, so adapter position n loads banners[n].img. An
        // item with a null img still takes a slot.
        val picList = arrayListOf<String?>()
        for (banner in banners) {
            picList.add(banner.img)
        }
        view!!.findViewById<XBanner>(R.id.top_banner).setData(picList, null)
        view!!.findViewById<XBanner>(R.id.top_banner).loadImage(object : XBanner.XBannerAdapter{
            override fun loadBanner(
                banner: XBanner?,
                model: Any?,
                view: View?,
                position: Int
            ) {
                Glide.with(requireActivity()).load(picList[position]).into(view as ImageView)
            }
        })
        view!!.findViewById<XBanner>(R.id.top_banner).setAutoPlayAble(true)
        view!!.findViewById<XBanner>(R.id.top_banner).startAutoPlay()
    }

    /**
     * This runs on every return to the tab, so a login made on another screen is picked up the
     * next time this tab resumes.
     */
    override fun onResume() {
        super.onResume()
        if (MyApplication.getInstances().isLogin()){
            getLotteryStatus()
        }else{
            view!!.findViewById<ImageView>(R.id.iv_lottery).visibility = View.VISIBLE
        }
    }
}

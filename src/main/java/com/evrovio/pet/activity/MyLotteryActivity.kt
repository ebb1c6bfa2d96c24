/*
 * Shows the user's lottery prize: onRequestData asks the shared view model for the result and, for
 * a winning prize, fills the prize views and swaps the empty block for the prize block; the title
 * bar's back icon finishes the screen.
 */
package com.evrovio.pet.activity

import android.annotation.SuppressLint
import android.view.View
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.evrovio.pet.R
import com.evrovio.pet.base.BaseActivity
import com.evrovio.pet.bean.MyLotteryBean
import kotlinx.android.synthetic.main.activity_my_lottery.*

/**
 * 我的抽奖页面
 */
class MyLotteryActivity : BaseActivity() {


    @SuppressLint("SetTextI18n")
    override fun onRequestData() {
        evrovioPetViewModel.myLottery().observe(this, Observer<MyLotteryBean> {
            if (it != null) {
                if (it.code == 0){
                    // A null prize, a losing prize or a non-zero code changes nothing, so the
                    // screen stays as the layout inflated it.
                    if (it.prize != null && !it.prize.is_lose ){
                        tv_code.text = it.prize.sign
                        tv_time.text = it.prize.created_at
                        tv_name.text = it.prize.prize_name
                        Glide.with(this).load(it.prize.prize_img).into(iv_gift)
                        ll_empty.visibility = View.GONE
                        ll_gift.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    override fun initView() {
        stv_title.setLeftImageViewClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_lottery
    }
}

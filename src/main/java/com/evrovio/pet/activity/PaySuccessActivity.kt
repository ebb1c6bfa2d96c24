/*
 * Confirmation screen opened after a successful payment. Both the title bar's back icon and the
 * back button just finish it.
 */
package com.evrovio.pet.activity

import com.evrovio.pet.R
import com.evrovio.pet.base.BaseActivity

import kotlinx.android.synthetic.main.activity_pay_success.*

class PaySuccessActivity: BaseActivity() {
    override fun initView() {
        stv_title.setLeftImageViewClickListener {
            finish()
        }

        tv_back.setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_success
    }

}

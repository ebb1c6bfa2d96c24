/*
 * Introduces international consignment. Its submit button opens the international consign form for
 * logged-in users, or opens the login screen for everyone else.
 */
package com.evrovio.pet.activity

import android.content.Intent
import com.evrovio.pet.R
import com.evrovio.pet.base.BaseActivity
import com.evrovio.pet.base.MyApplication
import kotlinx.android.synthetic.main.activity_internation_consign_guide.*

class InternationConsignGuideActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_internation_consign_guide
    }

    override fun initView() {

        stv_title.setLeftImageViewClickListener { finish() }

        tv_submit.setOnClickListener {
            if (!MyApplication.getInstances().isLogin()) {
                startActivity(Intent(this@InternationConsignGuideActivity,LoginActivity::class.java))
                // Returns early and leaves the guide open, so after logging in the user comes back
                // here and presses submit again.
                return@setOnClickListener
            }

            // The guide closes once the form opens, so back from the form skips it.
            startActivity(Intent(this@InternationConsignGuideActivity,InternationConsignActivity::class.java))
            finish()
        }
    }
}

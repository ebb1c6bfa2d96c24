/*
 * Confirms a submitted consignment. It shows the title passed in the "title" extra and links to
 * that order's detail screen through the "order_id" extra, or simply closes.
 */
package com.evrovio.pet.activity

import android.content.Intent
import com.evrovio.pet.R
import com.evrovio.pet.base.BaseActivity
import kotlinx.android.synthetic.main.activity_consign_success.*

class ConsignSuccessActivity : BaseActivity() {
    private var order_id = 0L

    override fun getLayoutId(): Int {
        return R.layout.activity_consign_success
    }

    override fun initView() {
        // A missing title falls back to an empty heading.
        val title = intent.getStringExtra("title") ?: ""
        order_id = intent.getLongExtra("order_id", 0)

        stv_title.setCenterString(title)
        stv_title.setLeftImageViewClickListener { finish() }
        tv_detail.setOnClickListener {
            // Forwards the same id that this screen received. If the extra was missing, that id is
            // 0.
            val intent = Intent(this, MyOrderDetailActivity::class.java)
            intent.putExtra("order_id", order_id)
            startActivity(intent)
            // This screen closes after opening the detail, so back from the detail does not return
            // here.
            finish()
        }

        tv_back.setOnClickListener { finish() }
    }
}

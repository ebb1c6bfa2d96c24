/*
 * Loads the url extra into the layout's WebView and shows the title extra in the title bar. A
 * missing extra becomes an empty string, and the back icon finishes the screen.
 */
package com.evrovio.pet.activity

import com.evrovio.pet.R
import com.evrovio.pet.base.BaseActivity

import kotlinx.android.synthetic.main.activity_webview.*

class WebViewActivity:BaseActivity() {
    override fun initView() {
        var url = intent.getStringExtra("url") ?:""
        var title = intent.getStringExtra("title") ?:""

        stv_title.setCenterString(title)
        webview.loadUrl(url)
        stv_title.setLeftImageViewClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_webview
    }
}

/*
 * Builds a fixed consent sentence as a SpannableString. At construction it turns the two bracketed
 * titles into tappable links, each opening its own URL under its own title. Callers show the span
 * field.
 */
package com.evrovio.pet.utils

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.evrovio.pet.activity.WebViewActivity

/** The privacy notice text; its two policy names open WebViewActivity with their URLs. */
class MySpannableString(private val context: Context, privacyUrl: String, agreementUrl: String) {
    /**
     * Each label passed to link must occur verbatim in this text. Otherwise indexOf gives -1 and
     * setSpan throws for the negative start.
     */
    val span = SpannableString("欢迎使用宠物托运！请您仔细阅读《用户协议》和《隐私政策》，点击“同意”即表示您已阅读并同意全部条款。")

    init {
        link("《用户协议》", "用户协议", agreementUrl)
        link("《隐私政策》", "隐私政策", privacyUrl)
    }

    private fun link(label: String, title: String, url: String) {
        // Only the first occurrence of the label is linked.
        val start = span.indexOf(label)
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                context.startActivity(Intent(context, WebViewActivity::class.java).putExtra("title", title).putExtra("url", url))
            }

            override fun updateDrawState(ds: TextPaint) {
                // super is not called, so the default link colour and underline are not applied;
                // only this colour is.
                ds.color = Color.parseColor("#f36963")
            }
        }, start, start + label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/*
 * Shows a consent notice whose body text carries clickable links built by MySpannableString, and
 * routes the user's answer to a TipsClickLisenter. Agreeing calls agree and dismisses. Refusing
 * calls no, dismisses and then asks MyApplication to exit the app, so the callback gets to act
 * before the exit.
 */
package com.evrovio.pet.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Window
import android.widget.TextView
import com.evrovio.pet.R
import com.evrovio.pet.base.MyApplication
import com.evrovio.pet.utils.MySpannableString

class NoticeDialog : Dialog {
    /**
     * Held for the buttons in onCreate; each button calls exactly one of its two methods.
     */
    var tipsClickLisenter: TipsClickLisenter

    constructor(context: Context, tipsClickLisenter: TipsClickLisenter) : super(context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(R.color.transparent)
        this.tipsClickLisenter = tipsClickLisenter

    }

    constructor(
        context: Context,
        themeResId: Int,
        tipsClickLisenter: TipsClickLisenter
    ) : super(context, themeResId) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(R.color.transparent)
        this.tipsClickLisenter = tipsClickLisenter

    }

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?,
        tipsClickLisenter: TipsClickLisenter
    ) : super(context, cancelable, cancelListener) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(R.color.transparent)
        this.tipsClickLisenter = tipsClickLisenter

    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notice_dialog)

        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            tipsClickLisenter.agree()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_no).setOnClickListener {
            tipsClickLisenter.no()
            dismiss()
            MyApplication.getInstances().exitApp()
        }

        // MySpannableString receives the two link addresses and supplies the styled text through
        // its span property.
        findViewById<TextView>(R.id.tv_content).text =
            MySpannableString(
                context,
                "https://app.example/privacy",
                "https://app.example/privacy_agreement"
            ).span
        // A transparent highlight stops a tapped link from leaving a coloured background behind.
        findViewById<TextView>(R.id.tv_content).highlightColor = Color.TRANSPARENT
        // LinkMovementMethod is what makes clickable spans in a TextView respond to taps; without
        // it the links would be inert text.
        findViewById<TextView>(R.id.tv_content).movementMethod = LinkMovementMethod.getInstance()


    }
}

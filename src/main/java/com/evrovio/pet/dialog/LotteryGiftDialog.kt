/*
 * Shows a lottery prize dialog with close, cancel and submit controls, and reports every dismissal
 * to a BaseClickListener through an overridden dismiss. Close and cancel just dismiss; submit
 * dismisses and then opens the login screen for a logged-out user or the consignment screen for a
 * logged-in one. Because the listener hangs on dismiss, it fires for each of these paths, always
 * with an empty string, so it cannot tell which control was used.
 */
package com.evrovio.pet.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.evrovio.pet.R
import com.evrovio.pet.activity.InlandConsignActivity
import com.evrovio.pet.activity.LoginActivity
import com.evrovio.pet.base.BaseClickListener
import com.evrovio.pet.base.MyApplication

class LotteryGiftDialog : Dialog {
    /**
     * Notified on each dismiss call, including calls made from outside this class.
     */
    private var listener: BaseClickListener

    constructor(
        context: Context,
        listener: BaseClickListener
    ) : super(context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(R.color.transparent)
        this.listener = listener
    }

    constructor(
        context: Context,
        themeResId: Int,
        listener: BaseClickListener
    ) : super(context, themeResId) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(R.color.transparent)
        this.listener = listener
    }

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?,
        listener: BaseClickListener
    ) : super(context, cancelable, cancelListener) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(R.color.transparent)
        this.listener = listener
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_lottery_gift)

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // The logged-out branch returns early so the consignment screen is not also opened
            // after login is launched.
            if (!MyApplication.getInstances().isLogin()) {
                dismiss()
                context.startActivity(
                    Intent(
                        context,
                        LoginActivity::class.java
                    )
                )
                return@setOnClickListener
            }
            dismiss()
            context.startActivity(
                Intent(
                    context,
                    InlandConsignActivity::class.java
                )
            )
        }
    }

    /**
     * super.dismiss runs first, then the listener; on submit both happen before startActivity is
     * called.
     */
    override fun dismiss() {
        super.dismiss()
        listener.click("")
    }
}

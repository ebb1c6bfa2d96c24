/*
 * Shows a gift promotion dialog whose close icon and submit button take different paths. Closing
 * posts an empty payload on the LiveEventBus "HomeGift" channel before dismissing, so observers
 * elsewhere learn it was closed. Submitting skips that event, dismisses, and opens the lottery
 * screen for a logged-in user or the login screen otherwise. The three constructors differ only in
 * the Dialog superclass call.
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
import com.jeremyliao.liveeventbus.LiveEventBus
import com.evrovio.pet.R
import com.evrovio.pet.activity.LoginActivity
import com.evrovio.pet.activity.LotteryActivity
import com.evrovio.pet.base.MyApplication

class HomeGiftDialog : Dialog {
    constructor(
        context: Context
    ) : super(context) {
        // Requesting no title in the constructor keeps it ahead of setContentView in onCreate, as
        // Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(R.color.transparent)
    }

    constructor(
        context: Context,
        themeResId: Int
    ) : super(context, themeResId) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(R.color.transparent)
    }

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(R.color.transparent)
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_home_gift)

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            LiveEventBus.get<Any>("HomeGift").post("")
            dismiss()
        }

        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            dismiss()
            // Login state is read at click time, so a login made while the dialog was open is
            // honoured.
            if (MyApplication.getInstances().isLogin()) {
                context.startActivity(
                    Intent(
                        context,
                        LotteryActivity::class.java
                    )
                )
            } else {
                context.startActivity(
                    Intent(
                        context,
                        LoginActivity::class.java
                    )
                )
            }
        }
    }
}

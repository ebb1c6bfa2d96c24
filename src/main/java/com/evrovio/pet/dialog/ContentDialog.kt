/*
 * Shows a non-cancelable confirmation dialog with a text body and two buttons. It reports the
 * choice to a BaseClickListener as a string: an empty string for cancel and "go" for submit. Both
 * constructors apply the same window setup and store the content and listener, which onCreate then
 * binds to the views.
 */
package com.evrovio.pet.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.evrovio.pet.R
import com.evrovio.pet.base.BaseClickListener

class ContentDialog : Dialog {
    var mContext: Context
    var content: String
    var listener: BaseClickListener

    constructor(
        context: Context,
        content: String,
        listener: BaseClickListener
    ) : super(context) {
        // Called in the constructor, so it runs before setContentView in onCreate, as Android
        // requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(R.color.transparent)
        // With both cancel flags off, neither back nor an outside tap closes the dialog, so the
        // user can leave only through the two buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        mContext = context
        this.content = content
        this.listener = listener
    }

    constructor(
        context: Context,
        themeResId: Int,
        content: String,
        listener: BaseClickListener
    ) : super(context, themeResId) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(R.color.transparent)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        mContext = context
        this.content = content
        this.listener = listener
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_content)

        findViewById<TextView>(R.id.tv_content).setText(content)

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            listener.click("")
        }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            dismiss()
            listener.click("go")
        }
    }
}

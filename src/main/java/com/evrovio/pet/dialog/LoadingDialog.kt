/*
 * Shows a loading indicator: a dialog with a transparent window whose layout holds one ImageView
 * that plays an animated GIF through Glide. The constructors only set up the window and keep the
 * context that onCreate later passes to Glide.
 */
package com.evrovio.pet.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.evrovio.pet.R

class LoadingDialog : Dialog {
    private var mContext: Context

    constructor(
        context: Context
    ) : super(context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(R.color.transparent)
        mContext = context
    }

    constructor(
        context: Context,
        themeResId: Int
    ) : super(context, themeResId) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(R.color.transparent)
        mContext = context
    }

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(R.color.transparent)
        mContext = context
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading_red)

        // asGif makes Glide decode the resource as an animated GIF, so it plays instead of showing
        // one frame; Glide.with ties the load to the stored context.
        Glide.with(mContext).asGif().load(R.mipmap.loading_red2)
            .into(findViewById<ImageView>(R.id.iv_loading))
    }
}

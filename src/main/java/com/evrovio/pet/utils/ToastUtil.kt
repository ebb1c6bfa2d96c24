package com.evrovio.pet.utils

import android.content.Context
import android.widget.Toast

object ToastUtil {
    fun showToast(context: Context, msg: String?) {
        Toast.makeText(context, msg ?: "", Toast.LENGTH_SHORT).show()
    }

    /** Keyword of the nearby place searches: the kinds of places an address is picked from, "$" between them. */
    fun getSearchType(): String = "小区\$大厦\$写字楼\$学校\$医院\$酒店\$商场"
}

package com.evrovio.pet.utils

import android.content.Context
import android.content.SharedPreferences

/** The app's "evrovio" preferences, the same file the SPUtils callers use. */
class MYSharedPreferences(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("evrovio", Context.MODE_PRIVATE)
}

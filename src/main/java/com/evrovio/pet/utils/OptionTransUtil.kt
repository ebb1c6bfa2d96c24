/*
 * Wraps the options picker library for choosing an address in three levels. The caller passes
 * three nested lists and gets back only positions, which it must map to its own data.
 */
package com.evrovio.pet.utils

import android.app.Activity
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener

/** Three-level picker (province, city, area); the chosen indexes reach the listener. */
object OptionTransUtil {
    interface LocationSelectListener {
        fun select(options1: Int, options2: Int, options3: Int)
    }

    fun showLocationSelect(
        activity: Activity,
        options1Items: List<String>,
        options2Items: List<List<String>>,
        options3Items: List<List<List<String>>>,
        listener: LocationSelectListener
    ) {
        // The listener's fourth argument, the view, is ignored; build<String>() types the picker
        // to the string lists below.
        val picker = OptionsPickerBuilder(activity, OnOptionsSelectListener { options1, options2, options3, _ ->
            listener.select(options1, options2, options3)
        }).build<String>()
        // The lists must line up: options2Items[i] holds the cities of province i, and
        // options3Items[i][j] the areas of city j in that province.
        picker.setPicker(options1Items, options2Items, options3Items)
        picker.show()
    }
}

// Stand-in for Android-PickerView (not served by Maven Central): told the chosen option's index (one level: the other two indexes are 0).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}

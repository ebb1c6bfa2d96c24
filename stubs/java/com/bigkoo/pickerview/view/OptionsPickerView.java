// Stand-in for Android-PickerView (not served by Maven Central): options in list dialogs, one level after another; the chosen indexes go to the listener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * The library shows all levels at once on wheels and reports the choice on confirm. This stub
 * instead opens one list dialog per level and reports as soon as the last level is tapped.
 */
public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    public void show() {
        choose(0, 0, 0);
    }

    private void choose(int level, int o1, int o2) {
        List<T> items = level == 0 ? options1 : level == 1 ? options2.get(o1) : options3.get(o1).get(o2);
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        new AlertDialog.Builder(context).setItems(labels, (dialog, which) -> {
            int[] picked = {o1, o2, 0};
            picked[level] = which;
            if (level == 2 || (level == 0 ? options2 : options3) == null) {
                listener.onOptionsSelect(picked[0], picked[1], picked[2], ((AlertDialog) dialog).getListView());
            } else {
                choose(level + 1, picked[0], picked[1]);
            }
        }).show();
    }
}

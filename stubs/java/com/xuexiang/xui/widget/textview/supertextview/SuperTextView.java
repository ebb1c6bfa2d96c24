// Stand-in for XUI's SuperTextView (not served by Maven Central): a title bar with a left back image and a centred title (android:text in XML).
package com.xuexiang.xui.widget.textview.supertextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class SuperTextView extends FrameLayout {
    private final ImageView leftImageView;
    private final TextView centerTextView;

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        Path chevron = new Path();
        chevron.moveTo(8, 0);
        chevron.lineTo(0, 8);
        chevron.lineTo(8, 16);
        ShapeDrawable back = new ShapeDrawable(new PathShape(chevron, 16, 16));
        back.getPaint().setStyle(Paint.Style.STROKE);
        back.getPaint().setStrokeWidth(2);
        back.getPaint().setColor(Color.DKGRAY);
        back.setIntrinsicWidth(size / 2);
        back.setIntrinsicHeight(size / 2);
        leftImageView = new ImageView(context);
        leftImageView.setImageDrawable(back);
        leftImageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(leftImageView, new LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        centerTextView = new TextView(context);
        centerTextView.setTextSize(17);
        centerTextView.setTextColor(Color.BLACK);
        // XUI's SuperTextView has left, centre and right text slots set through its own
        // attributes, but this stub has only the centre title, read from android:text.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        centerTextView.setText(a.getText(0));
        a.recycle();
        addView(centerTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setCenterString(String text) {
        centerTextView.setText(text);
    }

    public String getCenterString() {
        return centerTextView.getText().toString();
    }

    public void setLeftImageViewClickListener(OnLeftImageViewClickListener listener) {
        leftImageView.setOnClickListener(view -> listener.onClick(leftImageView));
    }

    public interface OnLeftImageViewClickListener {
        void onClick(ImageView imageView);
    }
}

// Stand-in for XBanner (not served by Maven Central): one ImageView page per model, one shown at a time, advanced by a timer.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

public class XBanner extends FrameLayout {
    private static final long INTERVAL_MS = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (getRealCount() > 1) {
                showPage((current + 1) % getRealCount());
            }
            handler.postDelayed(this, INTERVAL_MS);
        }
    };
    private List<?> models = Collections.emptyList();
    private int current;
    private boolean autoPlayAble;
    private boolean playing;

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** tips (page captions) are not shown. */
    public void setData(List<?> models, List<String> tips) {
        this.models = models;
        removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        showPage(0);
    }

    /** Fills the pages made by setData. */
    public void loadImage(XBannerAdapter adapter) {
        for (int i = 0; i < getChildCount(); i++) {
            adapter.loadBanner(this, models.get(i), getChildAt(i), i);
        }
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        this.autoPlayAble = autoPlayAble;
    }

    public void startAutoPlay() {
        handler.removeCallbacks(next);
        playing = autoPlayAble && getRealCount() > 1;
        if (playing) {
            handler.postDelayed(next, INTERVAL_MS);
        }
    }

    public int getRealCount() {
        return models.size();
    }

    public int getCurrentItem() {
        return current;
    }

    /**
     * XBanner itself pages with a ViewPager the user can swipe and shows indicator dots, but this
     * stub only hides every page but one, so after setData pages change only on the timer.
     */
    private void showPage(int index) {
        current = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }
}

// Stand-in for the ConvenientBanner library's banner view (not served by any registry).
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged banner: pages made by holders, turning by themselves at an interval, with indicator
 * dots; a tapped page reports its data position.
 */
public class ConvenientBanner extends FrameLayout {

    /** Where the indicator dots sit. */
    public enum b_2 {
        CENTER_HORIZONTAL
    }

    private final ViewPager pager;
    private final LinearLayout dots;
    private final List<Object> data = new ArrayList<>();
    private aq.a_2 holderCreator;
    private ar.b_2 clickListener;
    private int[] dotImages;
    private boolean canLoop = true;
    private long interval;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int count = data.size();
            if (count > 1 && (canLoop || pager.getCurrentItem() < count - 1)) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
            }
            postDelayed(this, interval);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots();
            }
        });
    }

    /** Shows or hides the indicator dots. */
    public ConvenientBanner a(boolean dotsVisible) {
        dots.setVisibility(dotsVisible ? VISIBLE : GONE);
        return this;
    }

    /** Turns to the next page every interval milliseconds. */
    public ConvenientBanner a(long interval) {
        this.interval = interval;
        removeCallbacks(turn);
        postDelayed(turn, interval);
        return this;
    }

    /** The dot images: {other pages, current page}. */
    public ConvenientBanner a(int[] dotImages) {
        this.dotImages = dotImages;
        showDots();
        return this;
    }

    /**
     * The align argument is ignored here and the dots are always put bottom centre, whereas the
     * library's banner places them by the alignment it is given; with CENTER_HORIZONTAL the only
     * value of this enum, the result matches.
     */
    public ConvenientBanner a(b_2 align) {
        ((LayoutParams) dots.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dots.requestLayout();
        return this;
    }

    /** Shows a page per item of data, each made by a holder from the creator. */
    public ConvenientBanner a(aq.a_2 holderCreator, List<?> data) {
        this.holderCreator = holderCreator;
        this.data.clear();
        this.data.addAll(data);
        pager.setAdapter(new Pages());
        showDots();
        return this;
    }

    public ConvenientBanner a(ar.b_2 clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /** Whether turning goes on from the last page back to the first. */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    private void showDots() {
        dots.removeAllViews();
        if (dotImages == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(6, 6, 6, 12);
            dot.setImageResource(dotImages[i == pager.getCurrentItem() ? 1 : 0]);
            dots.addView(dot);
        }
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, final int position) {
            aq.b_2<Object> holder = (aq.b_2<Object>) holderCreator.a();
            View page = holder.a(getContext());
            holder.a(getContext(), position, data.get(position));
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.a(position);
                    }
                }
            });
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}

/*
 * Shows a caller-supplied list of views as ViewPager pages, with one dot per page. setChildViews
 * swaps the list, makes the adapter rebuild every page, rebuilds the dots and highlights the
 * first; after that, each page change reported by the ViewPager recolors the dots so only the
 * selected one is white.
 */
package com.galmetra.qmsd.common.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import top.talnerio.wallet.R;

/**
 * 带圆点指示器的ViewPager，页面由setChildViews()给出
 */
public class ViewPagerWithIndicator extends FrameLayout {

    /** 圆点直径(dp) */
    private static final int DOT_SIZE = 8;

    private ViewPager mViewPager;
    private LinearLayout mLLIndicator;
    private List<View> mChildViews = new ArrayList<>();
    private ChildViewsAdapter mAdapter = new ChildViewsAdapter();

    public ViewPagerWithIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerWithIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_pager_with_indicator, this, true);
        mViewPager = findViewById(R.id.viewPagerWithIndicator_viewPager);
        mLLIndicator = findViewById(R.id.viewPagerWithIndicator_ll_indicator);
        // The adapter is set before any pages exist, so getCount is 0 until setChildViews is
        // called.
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    /**
     * 用给定的View替换所有页面，并回到第一页
     */
    public void setChildViews(List<View> views) {
        // 复制一份，调用方之后清空或改动自己的集合不影响这里
        mChildViews = new ArrayList<>(views);
        // Together with getItemPosition returning POSITION_NONE, this makes the ViewPager destroy
        // the old pages and instantiate the new ones.
        mAdapter.notifyDataSetChanged();
        // The dots are created after this call, so any onPageSelected it triggers colors the old
        // dots; the updateIndicator(0) call at the end colors the new ones.
        mViewPager.setCurrentItem(0, false);

        mLLIndicator.removeAllViews();
        // 8dp in pixels, e.g. 24px at density 3.0; half of that on each side puts one dot width
        // between neighbouring dots.
        int size = (int) (DOT_SIZE * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mChildViews.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            mLLIndicator.addView(dot, params);
        }
        updateIndicator(0);
    }

    private void updateIndicator(int position) {
        for (int i = 0; i < mLLIndicator.getChildCount(); i++) {
            // A new oval is built for every dot on every update; the dot at position gets white
            // and all the others trans_white.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(ContextCompat.getColor(getContext(), i == position ? R.color.white : R.color.trans_white));
            mLLIndicator.getChildAt(i).setBackground(drawable);
        }
    }

    private class ChildViewsAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mChildViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the View itself, which is what instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Views are added to the container directly, so a view that already has a parent makes
            // addView throw.
            View view = mChildViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object是当初加入的View，页面被替换后position已对不上新的集合
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // 页面替换后让ViewPager重建所有页面
            return POSITION_NONE;
        }
    }
}

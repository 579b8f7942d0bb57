/*
 * Builds a ViewPager that pages through a fixed array of guide images and reports the shown page,
 * counted from 1, to a single listener. The adapter adds and removes the given ImageViews
 * themselves, so each view must not already have another parent. The initial report of page 1
 * happens only if setScrollListener was called before setImageViews. Later page changes are
 * reported through the pager's listener. setDefaultStyle chooses between the pager's plain slide
 * and a fade-and-shrink transform.
 */
package com.next.pay.activity.guide_advert;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 引导页翻页：滑动切换引导图，onScrolled 的页码从 1 开始
 */
public class GuideAnimator {

    public interface IScrollListener {
        void onScrolled(int index);
    }

    private final ViewPager viewPager;
    /**
     * May be null; every report checks it first.
     */
    private IScrollListener scrollListener;

    public GuideAnimator(Activity activity) {
        viewPager = new ViewPager(activity);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (scrollListener != null) {
                    // onPageSelected gives a 0-based position, so position 2 is reported as page
                    // 3.
                    scrollListener.onScrolled(position + 1);
                }
            }
        });
    }

    /**
     * 默认样式为平移翻页，否则翻页时淡入缩放
     */
    public void setDefaultStyle(boolean defaultStyle) {
        // Passing null removes any transform set earlier; false keeps the normal drawing order.
        viewPager.setPageTransformer(false, defaultStyle ? null : new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position is 0 for the centered page and ±1 one page away; at -0.5, visible is
                // 0.5, giving alpha 0.5 and scale 0.9, and beyond one page it clamps to alpha 0
                // and scale 0.8.
                float visible = Math.max(0f, 1f - Math.abs(position));
                page.setAlpha(visible);
                page.setScaleX(0.8f + 0.2f * visible);
                page.setScaleY(0.8f + 0.2f * visible);
            }
        });
    }

    public void setImageViews(final ImageView[] imageViews) {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as its key, so an identity comparison is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(imageViews[position]);
                return imageViews[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // 显示第一页
        if (scrollListener != null && imageViews.length > 0) {
            // Page 1 is reported directly here; an empty array reports nothing.
            scrollListener.onScrolled(1);
        }
    }

    public void setScrollListener(IScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public View getView() {
        return viewPager;
    }
}

package com.syrolia.gnsstool.ui;

import androidx.viewpager.widget.ViewPager;

/**
 * 类描述:    接口 页码指示器    该界面用于处理ViewPager中的属性
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view     要绑定的ViewPager
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view     要绑定的ViewPager
     * @param initialPosition    Viewpager的初始页面index
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     *
     * @param item 要设置的当前页面index
     */
    void setCurrentItem(int item);

    /**
     * 绑定ViewPager.OnPageChangeListener接口
     * @param listener 页面切换监听器
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * 通知数据发生改变
     */
    void notifyDataSetChanged();
}

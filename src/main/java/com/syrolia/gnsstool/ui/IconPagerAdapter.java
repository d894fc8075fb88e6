package com.syrolia.gnsstool.ui;

/**
 * 类描述:  ViewPager的一个Adapter设配器，用于获取页面的图标资源ID
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}

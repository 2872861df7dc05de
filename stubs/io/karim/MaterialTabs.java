/*
 * Stand-in for io.karim's MaterialTabs, which is not served here: a row of tabs over a ViewPager.
 * Each page gets the adapter's custom tab view holding that page's title; a tap selects the page,
 * and the selected tab is marked.
 */
package io.karim;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Casts the pager's adapter to CustomTabProvider and each tab view to TextView, unlike the
 * library, which builds its own tabs for an adapter without custom tabs. The selected tab is
 * marked here only by a tinted background, not the library's indicator line.
 */
public class MaterialTabs extends HorizontalScrollView {
    private static final int SELECTED_TAB_COLOUR = 0x663F51B5;

    private final LinearLayout tabStrip;

    public MaterialTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabStrip = new LinearLayout(context);
        addView(tabStrip);
    }

    public void setViewPager(final ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        tabStrip.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = (TextView) ((CustomTabProvider) adapter).getCustomTabView(tabStrip, i);
            tab.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markSelected(position);
            }
        });
        markSelected(viewPager.getCurrentItem());
    }

    private void markSelected(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setBackgroundColor(i == position ? SELECTED_TAB_COLOUR : Color.TRANSPARENT);
        }
    }

    public interface CustomTabProvider {
        View getCustomTabView(ViewGroup parent, int position);
    }
}

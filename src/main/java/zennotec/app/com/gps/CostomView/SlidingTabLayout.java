/*
 * Builds one centred white TextView per page of the pager's adapter, titled with getPageTitle. A
 * page-change listener keeps the highlighted tab in step with the pager. setDistributeEvenly must
 * be called before setViewPager, because the layout params are chosen while the tabs are built.
 * The colorizer is read at each selection, so it can be set at any time. A tab tap moves the
 * pager, and the resulting page change recolours the tabs.
 */
package zennotec.app.com.gps.CostomView;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip with one tab a page of a ViewPager; the selected tab shows its colorizer's colour.
 */
public class SlidingTabLayout extends LinearLayout {
    /**
     * Returns the colour for the tab at the given position. Only the selected tab is painted with
     * it.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private boolean mDistributeEvenly;
    private TabColorizer mTabColorizer;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabColorizer = tabColorizer;
    }

    /**
     * Replaces any existing tabs, so calling this again rebuilds the strip.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        removeAllViews();
        // The pager must already have an adapter, because the page count and titles are read from
        // it here.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            // Copied into a final local so each click listener moves the pager to its own tab.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(24, 0, 24, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Even distribution gives each tab width 0 and weight 1, so all tabs share the strip
            // equally. Otherwise each tab is as wide as its text plus padding.
            addView(tab, mDistributeEvenly ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Both swipes and setCurrentItem calls reach select through this listener.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Highlights the starting page, since no page-change event fires for the page already
        // shown.
        select(viewPager.getCurrentItem());
    }

    /**
     * Paints only the tab at position, using the colorizer's colour, and makes every other tab
     * transparent. With no colorizer all tabs stay transparent, and a position past the last tab
     * clears them all.
     */
    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i == position && mTabColorizer != null
                    ? mTabColorizer.getIndicatorColor(i) : Color.TRANSPARENT);
        }
    }
}

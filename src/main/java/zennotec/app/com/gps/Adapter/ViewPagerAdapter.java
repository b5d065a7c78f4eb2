/*
 * Creates the home screen's pages: position 0 is a Home_Tab, 1 a Tracking_Tab, and any other
 * position a Device_List_Tab. Each new fragment is stored in a public field so the activity can
 * reach it and call its setData. The titles and page count come from the constructor, and Titles
 * must have an entry for every position below that count.
 */
package zennotec.app.com.gps.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import zennotec.app.com.gps.Fragment.Device_List_Tab;
import zennotec.app.com.gps.Fragment.Home_Tab;
import zennotec.app.com.gps.Fragment.Tracking_Tab;
import zennotec.app.com.gps.HomeActivity;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    CharSequence Titles[];
    int NumbOfTabs;
    public Home_Tab tab1;
    public Tracking_Tab tab2;
    public Device_List_Tab tab3;

    public ViewPagerAdapter(HomeActivity homeActivity, FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment and overwrites the matching field. A field therefore
        // points to the most recently created instance for its position, and stays null until the
        // pager has asked for that page.
        if (position == 0) {
            tab1 = new Home_Tab();
            return tab1;
        } else if (position == 1) {
            tab2 = new Tracking_Tab();
            return tab2;
        } else {
            tab3 = new Device_List_Tab();
            return tab3;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}

/*
 * Serves the given fragments to a ViewPager by position, reading the page count from the list on
 * each call.
 */
package cn.jalterex.cloudconnect.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The login pages, one fragment each, in list order.
 */
public class LoginViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> views;

    public LoginViewPagerAdapter(FragmentManager fm, List<Fragment> views) {
        super(fm);
        this.views = views;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the caller's fragment instance as it is; the list must not be null, since
        // getCount calls size on it.
        return views.get(position);
    }

    @Override
    public int getCount() {
        return views.size();
    }
}

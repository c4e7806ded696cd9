package cn.jalterex.cloudconnect.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.jalterex.cloudconnect.bean.PagerDataBean;

import java.util.List;

/**
 * One page per VPN profile, titled by the profile's name. The caller refills the same list; after
 * notifyChangeInPosition the item ids move on, so notifyDataSetChanged puts the list's new
 * fragments in place of the old pages.
 */
public class PrivateVPNViewPagerAdapter extends FragmentPagerAdapter {
    private List<PagerDataBean> datas;
    private long baseId = 0;

    public PrivateVPNViewPagerAdapter(FragmentManager fm, List<PagerDataBean> datas) {
        super(fm);
        this.datas = datas;
    }

    @Override
    public Fragment getItem(int position) {
        return datas.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return datas.get(position).getProfile().getName();
    }

    @Override
    public long getItemId(int position) {
        return baseId + position;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Moves the item ids past every id used so far (n is the change in page count), so no new page
     * takes the id, and with it the kept fragment, of an old one.
     */
    public void notifyChangeInPosition(int n) {
        baseId += getCount() + Math.max(n, 0);
    }
}

/*
 * Holds what one pager page needs: a Fragment, the key of its VPN profile and the VPNProfile
 * itself. The constructor and setters store values without checks, so nothing keeps profilekey
 * consistent with profile, and callers must update both together.
 */
package cn.jalterex.cloudconnect.bean;

import android.support.v4.app.Fragment;

import cn.jalterex.cloudconnect.database.entity.VPNProfile;

public class PagerDataBean {
    private Fragment fragment;
    private String profilekey;
    private VPNProfile profile;

    public PagerDataBean(Fragment fragment, String profilekey, VPNProfile profile) {
        this.fragment = fragment;
        this.profilekey = profilekey;
        this.profile = profile;
    }

    public VPNProfile getProfile() {
        return profile;
    }

    public void setProfile(VPNProfile profile) {
        this.profile = profile;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public String getProfilekey() {
        return profilekey;
    }

    public void setProfilekey(String profilekey) {
        this.profilekey = profilekey;
    }
}

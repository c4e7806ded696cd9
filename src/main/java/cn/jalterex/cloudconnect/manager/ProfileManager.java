/*
 * Process-wide holder for VPN profiles stored through greenDAO. It picks the profile a user should
 * get, tracks a current profile and its key, caches the full list, and merges profiles received as
 * VpnProfileInfo into the database. Each database method takes the DaoSession from the caller
 * instead of keeping one. getProfile and getProfilekey return null until initProfile or the
 * setters assign them.
 */
package cn.jalterex.cloudconnect.manager;

import cn.jalterex.cloudconnect.account.bean.VpnProfileInfo;
import cn.jalterex.cloudconnect.database.entity.DaoSession;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.database.entity.VPNProfileDao;
import cn.jalterex.cloudconnect.tools.UUUtils;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class ProfileManager {
    private static ProfileManager instance;
    /**
     * Current profile and its id. initProfile sets them together, while the setters change each
     * one independently.
     */
    private VPNProfile profile;
    private String profilekey;
    /**
     * Filled by the first getProfiles call and returned as-is on later calls.
     */
    private List<VPNProfile> profiles;

    public static ProfileManager getInstance() {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;

    }

    public VPNProfile getUserVpnProfile(DaoSession session){
        VPNProfile vpnProfile = null;

        // When IS_GENERAL is absent or false, the user gets an unsaved profile of type public
        // instead of one from the database.
        boolean isGeneral = UUUtils.sharedPreferences.getBoolean("IS_GENERAL", false);

        if(isGeneral) {

            //prepare for the selected general VPN profile.
            VPNProfileDao profileDao = session.getVPNProfileDao();

            QueryBuilder<VPNProfile> queryBuilder = profileDao.queryBuilder();
            queryBuilder.where(VPNProfileDao.Properties.Openchat.eq(true));

            List<VPNProfile> resultVpnProfiles = queryBuilder.list();
            // Choice order: the first profile with Openchat true, else the first stored profile,
            // else a new unsaved public profile.
            if(resultVpnProfiles.size()==0){
                //if no selected VPN profile, we select the first one of all the profiles.
                List<VPNProfile> allProfiles = session.getVPNProfileDao().loadAll();
                if(allProfiles.size()>0){
                    vpnProfile = allProfiles.get(0);
                }else{
                    vpnProfile = new VPNProfile();
                    vpnProfile.setType("public");
                }
            }else {
                //if has selected VPN profile
                vpnProfile = resultVpnProfiles.get(0);
            }

        }else{
            vpnProfile = new VPNProfile();
            vpnProfile.setType("public");
        }

        return vpnProfile;
    }

    public List<VPNProfile> getProfiles(DaoSession session) {
        if(profiles==null)
            profiles=session.getVPNProfileDao().loadAll();
        return profiles;
    }

    public VPNProfile getProfile() {
        return profile;
    }

    public void setProfile(VPNProfile profile) {
        this.profile = profile;
    }

    public String getProfilekey() {
        return profilekey;
    }

    public void setProfilekey(String profilekey) {
        this.profilekey = profilekey;
    }

    public void initProfile(DaoSession session, String profilekey){
        // A null key or cord selects the first stored profile. With an empty table, both fields
        // keep their previous values.
        if("cord".equals(profilekey) || profilekey==null){
            if(session.getVPNProfileDao().loadAll().size()>0){
                this.profile=session.getVPNProfileDao().loadAll().get(0);
                this.profilekey=this.profile.getId();
            }
        }else{
            this.profilekey=profilekey;
            profile=session.getVPNProfileDao().load(profilekey);
            // An unknown key falls back to the first stored profile. If the table is empty,
            // profile ends up null while profilekey keeps the unknown key.
            if(profile==null&&session.getVPNProfileDao().loadAll().size()>0){
                profile=session.getVPNProfileDao().loadAll().get(0);
                this.profilekey=profile.getId();
            }
        }
    }



    public void insertProfile(DaoSession session, List<VpnProfileInfo> profiles){


        for(VpnProfileInfo p:profiles){
            // Rows are keyed by unique_id when it is present and by id otherwise, the same key
            // that setId uses below.
            VPNProfile dbprofile=session.getVPNProfileDao().load(p.getUnique_id()!=null ? p.getUnique_id(): p.getId());
            if(dbprofile==null){
                VPNProfile vpnProfile = new VPNProfile();
                vpnProfile.setType(p.getType());
                vpnProfile.setServer(p.getServer());
                vpnProfile.setId(p.getUnique_id()!=null ? p.getUnique_id(): p.getId());
                vpnProfile.setRealm(p.getRealm());
                vpnProfile.setIsautopassword(false);
                vpnProfile.setName(p.getName());
                vpnProfile.setLast_modified(p.getLast_modified());
                session.getVPNProfileDao().insert(vpnProfile);
            }else if(p.getLast_modified() > dbprofile.getLast_modified()){
                dbprofile.setRealm(p.getRealm());
                dbprofile.setIsautopassword(false);
                dbprofile.setType(p.getType());
                dbprofile.setServer(p.getServer());
                dbprofile.setName(p.getName());
                dbprofile.setLast_modified(p.getLast_modified());
                session.getVPNProfileDao().update(dbprofile);
            }
        }
    }
}

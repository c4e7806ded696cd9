/*
 * Holds a list of UUApp entries together with two string fields.
 */
package cn.jalterex.uuspeed.bean;

import java.util.List;

public class UUGetAppResponse {
    /**
     * The setter stores the caller's list itself, so later changes to that list show through
     * getApp. Until it is set, the list is null.
     */
    private List<UUApp> app;
    private String if_bootre;
    private String sso_auth_info;

    public List<UUApp> getApp() {
        return app;
    }

    public void setApp(List<UUApp> app) {
        this.app = app;
    }

    public String getIf_bootre() {
        return if_bootre;
    }

    public void setIf_bootre(String if_bootre) {
        this.if_bootre = if_bootre;
    }

    public String getSso_auth_info() {
        return sso_auth_info;
    }

    public void setSso_auth_info(String sso_auth_info) {
        this.sso_auth_info = sso_auth_info;
    }
}

package cn.jalterex.cloudconnect.bean;

import cn.jalterex.uuspeed.bean.UUApp;

/**
 * One row of a private profile's app grid: a section title (TEXT_TYPE) or an app (APP_TYPE).
 * The types are the rows' RecyclerView view types.
 */
public class AppItemBean {
    public static final int TEXT_TYPE = 0;
    public static final int APP_TYPE = 1;

    private int type;
    private String classname;
    private UUApp app;

    public AppItemBean(String classname, int type) {
        this.classname = classname;
        this.type = type;
    }

    public AppItemBean(UUApp app, int type) {
        this.app = app;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getClassname() {
        return classname;
    }

    public UUApp getApp() {
        return app;
    }
}

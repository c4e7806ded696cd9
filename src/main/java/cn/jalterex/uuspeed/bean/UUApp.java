/*
 * Holds one application entry, with every attribute stored as a String, including the flag-like
 * and timestamp fields. Nothing is parsed, validated or defaulted here: every field starts null
 * and the getters return exactly what was set. The underscored field names are kept as they stand,
 * so a mapper that binds by field name would look for those exact keys; renaming a field changes
 * the key it binds to.
 */
package cn.jalterex.uuspeed.bean;

public class UUApp {
    private String id;
    /**
     * Kept as text; any conversion to a time value is up to the caller.
     */
    private String op_timestamp;
    private String app_class;
    private String name;
    /**
     * Like is_client_app, if_boot_re and if_demand, this flag is a String rather than a boolean.
     * Callers must compare its text themselves, and null means it was never set.
     */
    private String is_rweb;
    private String is_client_app;
    /**
     * The icon comes from two independent fields, icon_url and icon_file. Neither is derived from
     * the other, so both may be null.
     */
    private String icon_url;
    private String if_boot_re;
    private String app_unique_id;
    private String server_typeid;
    /**
     * param, app_action and app_data are opaque strings that this class stores without
     * interpreting them.
     */
    private String param;
    private String desc;
    private String if_demand;
    private String app_action;
    private String app_data;
    private String path;
    private String icon_file;

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOp_timestamp() {
        return op_timestamp;
    }

    public void setOp_timestamp(String op_timestamp) {
        this.op_timestamp = op_timestamp;
    }

    public String getApp_class() {
        return app_class;
    }

    public void setApp_class(String app_class) {
        this.app_class = app_class;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIs_rweb() {
        return is_rweb;
    }

    public void setIs_rweb(String is_rweb) {
        this.is_rweb = is_rweb;
    }

    public String getIs_client_app() {
        return is_client_app;
    }

    public void setIs_client_app(String is_client_app) {
        this.is_client_app = is_client_app;
    }

    public String getApp_unique_id() {
        return app_unique_id;
    }

    public void setApp_unique_id(String app_unique_id) {
        this.app_unique_id = app_unique_id;
    }

    public String getServer_typeid() {
        return server_typeid;
    }

    public void setServer_typeid(String server_typeid) {
        this.server_typeid = server_typeid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getIf_boot_re() {
        return if_boot_re;
    }

    public void setIf_boot_re(String if_boot_re) {
        this.if_boot_re = if_boot_re;
    }

    public String getIf_demand() {
        return if_demand;
    }

    public void setIf_demand(String if_demand) {
        this.if_demand = if_demand;
    }

    public String getApp_action() {
        return app_action;
    }

    public void setApp_action(String app_action) {
        this.app_action = app_action;
    }

    public String getApp_data() {
        return app_data;
    }

    public void setApp_data(String app_data) {
        this.app_data = app_data;
    }

    public String getIcon_file() {
        return icon_file;
    }

    public void setIcon_file(String icon_file) {
        this.icon_file = icon_file;
    }
}

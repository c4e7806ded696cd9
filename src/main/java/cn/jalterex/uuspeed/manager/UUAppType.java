/*
 * Integer codes for application and server types, where the hundreds digit marks the group: 1 to 5
 * for built-in groups and 8 for custom entries. The fields are static but not final, so any code
 * may reassign them and they cannot serve as switch case labels.
 */
package cn.jalterex.uuspeed.manager;

public class UUAppType {

    //自定义
    public static int CUSTOM_ROAMING_SERVERS = 801;
    public static int CUSTOM_MULTISTATION_SERVERS = 802;
    public static int CUSTOM_NETWORK_DRIVE_SERVER = 803;


    //通用协议
    public static int WEB_SERVER = 101;
    /**
     * Within a group, codes count up by one from the group's base, so the generic protocols run
     * from 101 to 109.
     */
    public static int EXCHANGE_SERVER = 102;
    public static int GENERIC_EMAIL_SERVER = 103;
    public static int LOTUS_NOTES_SERVER = 104;
    public static int FTP_SERVER = 105;
    public static int TELNET_SERVER = 106;
    public static int SSH_SERVER = 107;
    public static int MEDIAPLAYER_SERVER = 108;
    public static int VOLP_SERVER = 109;


    //ISTAR数字通道
    public static int ISTAR_FILEBROWSER_EXPRESS_SERVER = 201;
    public static int ISTAR_FILEBROWSBROWSER_PLUS_SERVER = 202;
    public static int ISTAR_FILEBROWSER_SERVER = 203;
    public static int ISTAR_REMOTE_ACCESS_SERVER = 204;


    //远程访问
    public static int R_ADMIN_SERVER = 301;
    public static int VNC_SERVER = 302;
    public static int MS_TERMINAL_SERVER = 303;
    public static int PC_ANYWHERE_SERVER = 304;
    public static int VERI_VNC_SERVER = 305;


    //其他应用
    public static int SOURCE_OFFSITE_SERVER = 401;
    public static int NETMEETING_SERVER = 402;
    public static int SQL_SERVER = 403;
    public static int WINDOWS_UPDATE_SERVER = 404;
    public static int DIRECTPUSH_SERVER = 405;

    //App Store
    public static int APPLICATION_STORE = 501;

    //测速服务
    public static int UUSPEED_TEST_SERVER = 503;

    //聊天服务
    public static int IM_SERVER = 504;

}

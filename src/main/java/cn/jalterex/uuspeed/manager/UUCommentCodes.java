/*
 * Shared result and message constants: string keys for server responses and data-loading failures,
 * integer codes for "up" results, and Chinese texts for VPN configuration, connection steps and
 * state.
 */
package cn.jalterex.uuspeed.manager;

public class UUCommentCodes {

    public static final String RESPONSE_USER_NOT_EXISTS = "RESPONSE_USER_NOT_EXISTS";
    public static final String RESPONSE_INVALID_PARAMETER = "RESPONSE_INVALID_PARAMETER";
    public static final String RESPONSE_INVALID_PASSWORD = "RESPONSE_INVALID_PASSWORD";
    public static final String RESPONSE_INVALID = "RESPONSE_INVALID";
    public static final String RESPONSE_SUCCESS = "RESPONSE_SUCCESS";

    public static final String NO_NODE_DATA = "无法获取数据";

    public static final String PARESE_DATA_ERROR = "parese_data_error";
    public static final String GET_DATA_ERROR = "get_data_error";
    public static final String EXCEPTION_ERROR = "exception_error";

    //up
    public static final int UP_CODE_SUCCESS = 0;
    public static final int UP_CODE_ERROR = -1;
    /**
     * Token failures use two adjacent codes, 32809 for an invalid token and 32810 for an expired
     * one, separate from the generic -1 error.
     */
    public static final int UP_CODE_INVALID_TOKEN = 32809;
    public static final int UP_CODE_TOKEN_EXPIRED = 32810;

    public static final String NO_UUPROFILE = "配置出错";

    /**
     * VPN_CLOSED and VPN_STATE_OFF hold the same text, so comparing a message string cannot tell
     * them apart.
     */
    public static final String VPN_CLOSED = "VPN关闭";
    public static final String VPN_STOP_SUCCESS = "VPN断开成功";
    public static final String VPN_STOP_FAILED = "VPN断开失败";
    public static final String VPN_START_SUCCESS = "VPN连接成功";
    public static final String VPN_START_FAILED = "VPN连接失败";
    public static final String VPN_STEP_START_SERVICE = "启动服务...";
    public static final String VPN_STEP_LOGIN = "开始连接VPN";
    public static final String VPN_STEP_CONNECT_SERVER = "正在连接...";
    public static final String VPN_STATE_CHANGED = "VPN状态变化";
    public static final String VPN_STATE_OFF = "VPN关闭";
    public static final String VPN_STATE_ON = "VPN开启";

}

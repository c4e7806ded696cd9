/*
 * Constants for the error-code strings the server returns, which ErrorMsgUtil.getMsgId compares
 * against incoming codes to pick a message. Two static methods both return RESPONSE_SUCCESS.
 */
package cn.jalterex.cloudconnect.account;

public class ResponseErrorCode {

    /**
     * Each value is spelled exactly like its field name. Changing a value changes what
     * ErrorMsgUtil matches, because it compares the raw server text against these strings.
     */
    public static final String RESPONSE_ACCESS_DENIED = "RESPONSE_ACCESS_DENIED";
    public static final String RESPONSE_ACCESS_TOKEN_EXPIRED = "RESPONSE_ACCESS_TOKEN_EXPIRED";
    public static final String RESPONSE_EMAIL_ADDRESS_IN_USE = "RESPONSE_EMAIL_ADDRESS_IN_USE";
    public static final String RESPONSE_INTERNAL_ERROR = "RESPONSE_INTERNAL_ERROR";
    public static final String RESPONSE_INVALID_EMAIL_ADDRESS = "RESPONSE_INVALID_EMAIL_ADDRESS";
    public static final String RESPONSE_INVALID_PARAMETER = "RESPONSE_INVALID_PARAMETER";
    public static final String RESPONSE_INVALID_PASSWORD = "RESPONSE_INVALID_PASSWORD";
    public static final String RESPONSE_INVALID_PHONE_NUMBER = "RESPONSE_INVALID_PHONE_NUMBER";
    public static final String RESPONSE_PHONE_NUMBER_IN_USE = "RESPONSE_PHONE_NUMBER_IN_USE";
    public static final String RESPONSE_SERVICE_UNAVAILABLE = "RESPONSE_SERVICE_UNAVAILABLE";
    /**
     * Has no case in ErrorMsgUtil.getMsgId, so passing it there yields the unknown-error message
     * rather than a success text.
     */
    public static final String RESPONSE_SUCCESS = "RESPONSE_SUCCESS";
    public static final String RESPONSE_USER_ALREAY_EXISTS = "RESPONSE_USER_ALREAY_EXISTS";
    public static final String RESPONSE_USER_LOCKED = "RESPONSE_USER_LOCKED";
    public static final String RESPONSE_USER_NOT_EXISTS = "RESPONSE_USER_NOT_EXISTS";
    public static final String RESPONSE_VALIDATE_TIME_OUT = "RESPONSE_VALIDATE_TIME_OUT";
    public static final String TICKET_NOT_EXISTS = "TICKET_NOT_EXISTS";
    public static final String TICKET_NOT_IN_USE = "TICKET_NOT_IN_USE";
    public static final String TICKET_OVER_TIMES = "TICKET_OVER_TIMES";
    public static final String TICKET_TIME_OUT = "TICKET_TIME_OUT";
    public static final String TICKET_USED = "TICKET_USED";
    public static final String SMS_OVER_TIMES = "SMS_OVER_TIMES";

    public static String getResponseSuccess() {
        return RESPONSE_SUCCESS;
    }

    /**
     * Returns the same constant as getResponseSuccess and changes no state, since every field here
     * is a final constant.
     */
    public static String setResponseSuccess() {
        return RESPONSE_SUCCESS;
    }
}

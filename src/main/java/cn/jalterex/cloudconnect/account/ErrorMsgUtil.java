/*
 * Turns the error-code strings sent by the server into string resource IDs for user messages.
 * getMsgId does the lookup. toast wraps that lookup around a BaseResponse and shows the result as
 * a short Android toast.
 */
package cn.jalterex.cloudconnect.account;

import android.content.Context;
import android.widget.Toast;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.bean.BaseResponse;
import cn.jalterex.cloudconnect.tools.UUUtils;

public class ErrorMsgUtil {
    /**
     * Every path assigns msgId, so the starting 0 is never returned. Codes that UUUtils.isEmpty
     * accepts give the generic server-error message. Any other code is matched exactly against the
     * ResponseErrorCode constants.
     */
    public static int getMsgId(String errorCode) {
        int msgId = 0;
        if (UUUtils.isEmpty(errorCode)) {
            msgId = R.string.response_server_error;
        } else {
            // A String switch matches exactly and is case-sensitive. For example,
            // "RESPONSE_USER_LOCKED" gives response_user_locked, but "response_user_locked" falls
            // to default and gives response_unknown.
            switch (errorCode) {
                // Each case body is a braced block with break placed after it. Leaving out a break
                // would fall through and overwrite msgId with the next case's message.
                case ResponseErrorCode.RESPONSE_ACCESS_DENIED : {
                    msgId = R.string.response_access_denied;
                }
                break;
                case ResponseErrorCode.RESPONSE_SERVICE_UNAVAILABLE : {
                    msgId = R.string.response_service_unavaliable;
                }
                break;
                case ResponseErrorCode.RESPONSE_INVALID_PHONE_NUMBER : {
                    msgId = R.string.response_invalid_phone_number;
                }
                break;
                case ResponseErrorCode.RESPONSE_INVALID_EMAIL_ADDRESS : {
                    msgId = R.string.response_invalid_email_address;
                }
                break;
                case ResponseErrorCode.RESPONSE_EMAIL_ADDRESS_IN_USE : {
                    msgId = R.string.response_email_address_in_use;
                }
                break;
                case ResponseErrorCode.RESPONSE_INVALID_PARAMETER : {
                    msgId = R.string.response_invalid_parmeter;
                }
                break;
                case ResponseErrorCode.RESPONSE_USER_ALREAY_EXISTS : {
                    msgId = R.string.response_user_alreay_exists;
                }
                break;
                case ResponseErrorCode.RESPONSE_INVALID_PASSWORD : {
                    msgId = R.string.response_invalid_password;
                }
                break;
                case ResponseErrorCode.RESPONSE_USER_LOCKED : {
                    msgId = R.string.response_user_locked;
                }
                break;
                case ResponseErrorCode.RESPONSE_PHONE_NUMBER_IN_USE : {
                    msgId = R.string.response_phone_number_in_use;
                }
                break;
                case ResponseErrorCode.RESPONSE_USER_NOT_EXISTS : {
                    msgId = R.string.response_user_not_exists;
                }
                break;
                case ResponseErrorCode.RESPONSE_INTERNAL_ERROR : {
                    msgId = R.string.response_internal_error;
                }
                break;
                case ResponseErrorCode.TICKET_NOT_EXISTS : {
                    msgId = R.string.ticket_not_exists;
                }
                break;
                case ResponseErrorCode.TICKET_NOT_IN_USE : {
                    msgId = R.string.ticket_not_in_use;
                }
                break;
                case ResponseErrorCode.TICKET_OVER_TIMES : {
                    msgId = R.string.ticket_over_times;
                }
                break;
                case ResponseErrorCode.TICKET_TIME_OUT : {
                    msgId = R.string.ticket_time_out;
                }
                break;
                case ResponseErrorCode.TICKET_USED : {
                    msgId = R.string.ticket_used;
                }
                break;
                case ResponseErrorCode.SMS_OVER_TIMES : {
                    msgId = R.string.sms_over_times;
                }
                break;
                case ResponseErrorCode.RESPONSE_VALIDATE_TIME_OUT: {
                    msgId = R.string.validate_time_out;
                }
                break;
                // Catches every non-empty code without a case of its own. This includes
                // RESPONSE_SUCCESS and RESPONSE_ACCESS_TOKEN_EXPIRED, so both produce
                // response_unknown.
                default: {
                    msgId = R.string.response_unknown;
                }
                break;
            }
        }
        return msgId;
    }

    /**
     * A null response and a response whose error code is null both reach getMsgId with null. They
     * therefore get the same message. Toast.makeText with an int resolves that resource ID against
     * context.
     */
    public static void toast(Context context, BaseResponse reponse) {
        if(reponse != null) {
            Toast.makeText(context, getMsgId(reponse.getError_code()), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, getMsgId(null), Toast.LENGTH_SHORT).show();
        }

    }
}

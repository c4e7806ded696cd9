/*
 * Adds nothing to BaseResponse, so only error_code is kept from the reply.
 */
package cn.jalterex.cloudconnect.account.bean;

public class GetPaySettingListResponseBean extends BaseResponse {

}

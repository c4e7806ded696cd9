/*
 * Adds nothing to BaseResponse, so only error_code is kept from it.
 */
package cn.jalterex.cloudconnect.account.bean;

public class PayChargeResponse extends BaseResponse {

}

/*
 * Adds no fields to BaseResponse; only error_code is carried.
 */
package cn.jalterex.cloudconnect.account.bean;

public class GetUnReadMsgResponse extends BaseResponse {

}

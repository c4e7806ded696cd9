/*
 * Reply of a registration; it carries just the inherited error_code field.
 */
package cn.jalterex.cloudconnect.account.bean;

public class RegisterResponseBean extends BaseResponse {

}

/*
 * Adds no fields or methods, so it carries exactly what BaseResponse defines, under its own type.
 */
package cn.jalterex.cloudconnect.account.bean;

public class UpdateResponseBean extends BaseResponse {

}

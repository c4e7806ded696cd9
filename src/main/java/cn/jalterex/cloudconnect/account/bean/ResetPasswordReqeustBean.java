/*
 * Request holding one password, set once in the constructor.
 */
package cn.jalterex.cloudconnect.account.bean;

public class ResetPasswordReqeustBean {

	private String password;

	public ResetPasswordReqeustBean(String password) {
		this.password = password;
	}
}

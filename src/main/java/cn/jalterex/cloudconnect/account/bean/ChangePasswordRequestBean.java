/*
 * Request holding the old and new password, fixed at construction, with no getters or setters.
 */
package cn.jalterex.cloudconnect.account.bean;

public class ChangePasswordRequestBean {

	private String old_password;
	private String new_password;

	public ChangePasswordRequestBean(String old_password, String new_password) {
		this.old_password = old_password;
		this.new_password = new_password;
	}
}

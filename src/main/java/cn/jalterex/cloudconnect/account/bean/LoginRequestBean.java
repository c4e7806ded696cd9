/*
 * Login request of an identification and a password; the identification can be set but never read
 * back here.
 */
package cn.jalterex.cloudconnect.account.bean;

public class LoginRequestBean {

	private String identification;
	private String password;

	public void setIdentification(String identification) {
		this.identification = identification;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

package cn.jalterex.cloudconnect.account.bean;

public class ResetPasswordReqeustBean {

	public ResetPasswordReqeustBean(String password) {
		this.password = password;
	}

	private String password;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

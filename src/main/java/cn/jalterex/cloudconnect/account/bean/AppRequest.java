/*
 * Request fields for an app list query; they can only be written, since the class has setters but
 * no getters.
 */
package cn.jalterex.cloudconnect.account.bean;

public class AppRequest {

	private String lang;
	private String platform;
	private String vpnid;

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setVpnid(String vpnid) {
		this.vpnid = vpnid;
	}
}

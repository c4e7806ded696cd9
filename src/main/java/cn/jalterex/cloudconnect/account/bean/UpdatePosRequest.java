/*
 * Holds two plain strings, vpnid and appids, with no base class and no checks in the setters, so
 * null or empty values pass through unchanged.
 */
package cn.jalterex.cloudconnect.account.bean;

public class UpdatePosRequest {
	
	private String vpnid;
	private String appids;
	
	public String getVpnid() {
		return vpnid;
	}
	public void setVpnid(String vpnid) {
		this.vpnid = vpnid;
	}
	public String getAppids() {
		return appids;
	}
	public void setAppids(String appids) {
		this.appids = appids;
	}
	
	
	

}

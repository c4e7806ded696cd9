/*
 * Request of a charge, holding a uniqueid and a channel; both can only be written in this class.
 */
package cn.jalterex.cloudconnect.account.bean;

public class PayChargeRequest {

	private String uniqueid;
	private String channel;

	public void setUniqueid(String uniqueid) {
		this.uniqueid = uniqueid;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}

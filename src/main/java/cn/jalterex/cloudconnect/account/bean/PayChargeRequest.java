package cn.jalterex.cloudconnect.account.bean;

public class PayChargeRequest {

	private String uniqueid;
	private String channel;

	public String getUniqueid() {
		return uniqueid;
	}

	public void setUniqueid(String uniqueid) {
		this.uniqueid = uniqueid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}

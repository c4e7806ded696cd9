/*
 * Carries a list of VpnProfileInfo entries, held in config, beside whatever BaseResponse holds.
 */
package cn.jalterex.cloudconnect.account.bean;

import java.util.List;

public class GetVpnConfigResponse extends BaseResponse {

	private List<VpnProfileInfo>config;

	public List<VpnProfileInfo> getConfig() {
		return config;
	}

	public void setConfig(List<VpnProfileInfo> config) {
		this.config = config;
	}

	
}

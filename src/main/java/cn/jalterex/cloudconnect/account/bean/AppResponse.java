/*
 * Reply carrying error_code from BaseResponse plus a list of App entries.
 */
package cn.jalterex.cloudconnect.account.bean;

import java.util.List;

public class AppResponse extends BaseResponse {

	private List<App> apps;

	public List<App> getApps() {
		return apps;
	}
}

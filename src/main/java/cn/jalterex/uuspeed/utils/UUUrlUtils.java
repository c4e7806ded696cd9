/*
 * Builds request URLs for one server address and realm. The constructor normalizes the address
 * with checkUrl and splits it into baseurl and uuid. The relays URL is built on baseurl, while the
 * realm-list and apps URLs are built on the full server address. The setters only replace single
 * fields, so setServer does not recompute baseurl or uuid.
 */
package cn.jalterex.uuspeed.utils;

import android.util.Base64;

import cn.jalterex.uuspeed.bean.UUUserInfo;

public class UUUrlUtils {

	private final static String RELAYS_QUERY = "relays-query";
	private final static String REALM_LIST = "_/rweb/?listrealm";
	private String server;
	private String realm;
	private String baseurl;
	private String uuid = null;

	public UUUrlUtils(String server, String realm) {
		this.server = checkUrl(server);
		this.realm = realm;
		String[] urls = this.server.split("/");
		if (urls.length > 3) {
			baseurl = this.server.substring(0, this.server.indexOf(urls[3]));
			uuid = urls[3];
		} else {
			baseurl = this.server;
		}
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public String getBaseurl() {
		return baseurl;
	}

	public void setBaseurl(String baseurl) {
		this.baseurl = baseurl;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String constructRelaysUrl() {
		return checkUrl(baseurl) + RELAYS_QUERY;
	}

	/**
	 * create the url used to get realm list
	 * 
	 * @return the url to get realm list
	 */
	public String constructRealmUrl() {
		return checkUrl(server) + REALM_LIST;
	}

	/**
	 * construct app url
	 * 
	 * @param userInfo
	 *            user info
	 * @return
	 */
	public String constructAppsUrl(UUUserInfo userInfo) {
		String baseurl = checkUrl(server);
		String url = "r_id=" + realm + "&u_id=" + userInfo.getUsername()
				+ "&p_id=" + userInfo.getPassword();
		url = url.replaceAll(" ", "%20");
		url = Base64.encodeToString(url.getBytes(), Base64.DEFAULT);
		return baseurl + "_/rweb/?listuuapp?" + url;
	}

	public static String checkUrl(String url) {
		String mUrl = url.replace(" ", "");
		if (!mUrl.endsWith("/")) {
			mUrl = mUrl + "/";
		}
		return mUrl;
	}

	public static String getIpFromUrl(String url) {
		String[] urls = checkUrl(url).split("/");
		return urls[2];
	}

}

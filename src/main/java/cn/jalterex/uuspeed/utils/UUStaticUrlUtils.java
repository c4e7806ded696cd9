package cn.jalterex.uuspeed.utils;

import android.util.Base64;

import cn.jalterex.uuspeed.bean.UUProfile;
import cn.jalterex.uuspeed.bean.UUUserInfo;

public class UUStaticUrlUtils {

	private final static String VALIDATE_USER = "_/rweb/?valid-user";
	private final static String REALMS = "realms";
	private final static String RWEB_REALMS = "_/rweb/realms";
	private final static String REALM_LIST = "_/rweb/?listrealm";
	private final static String MOTIFY_PASSWORD = "_/rweb/modify-password";

	/**
	 * create the url used to motify password
	 * 
	 * @param url
	 *            server url
	 * @return the url to motify password
	 */
	public static String constructMotifyPasswordUrl(String url) {
		return checkUrl(url) + MOTIFY_PASSWORD;
	}

	public static String constructRealmUrlV2(String url) {
		return checkUrl(url) + RWEB_REALMS;
	}

	/**
	 * create the url used to get realm list
	 * 
	 * @param url
	 *            server url
	 * @return the url to get realm list
	 */
	public static String constructRealmUrl(String url) {
		return checkUrl(url) + REALM_LIST;
	}

	/**
	 * construct app url
	 * 
	 * @param userInfo
	 *            user info
	 * @param serverUrl
	 *            uuspeed server url
	 * @param realm
	 *            realm name
	 * @param mac
	 *            mac string
	 * @return
	 */
	public static String constructAppsUrl(UUUserInfo userInfo, String serverUrl,
			String realm, String authToken, String mac) {
		String baseurl = checkUrl(serverUrl);
		String url = "r_id=" + realm + "&u_id=" + userInfo.getUsername()
				+ "&p_id=" + userInfo.getPassword() + "&mac=" + mac;
		url = url.replaceAll(" ", "%20");
		url = Base64.encodeToString(url.getBytes(), Base64.DEFAULT);
		return baseurl + "_/rweb/?listuuapp?" + url;
	}

	public static String constructAppsUrl(String serverUrl, String realm) {
		String baseurl = checkUrl(serverUrl);
		String url = "r_id=" + realm + "&u_id=none&p_id=none";
		url = url.replaceAll(" ", "%20");
		url = Base64.encodeToString(url.getBytes(), Base64.DEFAULT);
		return baseurl + "_/rweb/?listuuapp?" + url;
	}

	/**
	 * construct url to check whether user information correct
	 * 
	 * @param serverUrl
	 *            uuspeed server url
	 * @return
	 */
	public static String constructCheckUserUrl(String serverUrl) {
		String baseurl = checkUrl(serverUrl);
		return baseurl + VALIDATE_USER;
	}

	public static String checkUrl(String url) {
		String mUrl = url.replace(" ", "");
		if (!mUrl.endsWith("/")) {
			mUrl = mUrl + "/";
		}
		return mUrl;
	}

	public static String constructIconUrl(String server_url, String iconFile) {
		return checkUrl(server_url) + "_/rweb/" + iconFile.substring(2);
	}

	public static String constructAuthorizeForPCUrl(String server_url,
			String cid) {
		return checkUrl(server_url) + "_/rweb/auth.do?action=authorize&cid="
				+ cid;
	}

	public static String getSM2AuthorizeForPCUrl(String server_url,
			String realm, String cid) {
		return "/_/rweb/auth.do?action=authorize&r_id=" + realm + "&cid=" + cid;
	}

	public static String getSM2GetAppUrl(String realm) {
		String user = "none";
		String pwd = "none";
		String query = "realm=" + realm + "&user=" + user + "&pass=" + pwd;
		query = query.replaceAll(" ", "%20");
		String url = "/_/rweb/?listuuapp?" + query;
		return url;
	}

	public static String getGMGetAppUrl(String realm, UUProfile uuProfile) {
		String query = "realm=" + realm + "&user="
				+ uuProfile.getUser().getUsername() + "&pass="
				+ uuProfile.getUser().getPassword();
		query = query.replaceAll(" ", "%20");
		String url = "/_/rweb/?listuuapp?" + query;
		return url;
	}

	public static String getSM2CheckUserUrl() {
		return "/" + VALIDATE_USER;
	}

	public static String getSM2GetRealmUrl() {
		return "/" + RWEB_REALMS;
	}

}

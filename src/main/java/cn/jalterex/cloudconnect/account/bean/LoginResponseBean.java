/*
 * Bundles a login reply: service flags in UUService, a profile, a list of VpnProfileInfo servers,
 * an access token with its expiry, and a unique id. AccessLoginStep2Activity stores the token and
 * unique id in preferences and passes the server list to ProfileManager.insertProfile, so those
 * three are what the shown login flow depends on.
 */
package cn.jalterex.cloudconnect.account.bean;

import java.util.ArrayList;

public class LoginResponseBean extends BaseResponse {

	/**
	 * Two boolean flags, both false until set; as a non-static inner class, each instance is tied
	 * to an enclosing LoginResponseBean.
	 */
	public class UUService {
		private boolean im;
		private boolean mail_list;

		public boolean isIm() {
			return im;
		}

		public void setIm(boolean im) {
			this.im = im;
		}

		public boolean isMail_list() {
			return mail_list;
		}

		public void setMail_list(boolean mail_list) {
			this.mail_list = mail_list;
		}

	}

	public class LoginAccessToken {
		
		private String token;
		/**
		 * Kept as a String, not a number, so any expiry arithmetic has to parse it first.
		 */
		private String expire_in;

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getExpire_in() {
			return expire_in;
		}

		public void setExpire_in(String expire_in) {
			this.expire_in = expire_in;
		}

	}

	
	private UUService service;
	private GetProfileResponseBean.Profile profile;
	private ArrayList<VpnProfileInfo> server;
	private LoginAccessToken access_token;
	private String unique_id;

	public UUService getService() {
		return service;
	}

	public void setService(UUService service) {
		this.service = service;
	}

	public GetProfileResponseBean.Profile getProfile() {
		return profile;
	}

	public void setProfile(GetProfileResponseBean.Profile profile) {
		this.profile = profile;
	}

	public ArrayList<VpnProfileInfo> getServer() {
		return server;
	}

	public void setServer(ArrayList<VpnProfileInfo> server) {
		this.server = server;
	}

	public LoginAccessToken getAccess_token() {
		return access_token;
	}

	public void setAccess_token(LoginAccessToken access_token) {
		this.access_token = access_token;
	}

	public String getUnique_id() {
		return unique_id;
	}

	public void setUnique_id(String unique_id) {
		this.unique_id = unique_id;
	}

}

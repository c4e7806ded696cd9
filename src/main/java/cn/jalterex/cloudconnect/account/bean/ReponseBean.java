/*
 * Carries two token strings, validate_token and token, besides the BaseResponse fields; both stay
 * null until their setters run.
 */
package cn.jalterex.cloudconnect.account.bean;

public class ReponseBean extends BaseResponse {

	private String validate_token;
	private String token;

	public String getValidate_token() {
		return validate_token;
	}

	public void setValidate_token(String validate_token) {
		this.validate_token = validate_token;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}

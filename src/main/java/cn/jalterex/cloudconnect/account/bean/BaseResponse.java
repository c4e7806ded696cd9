package cn.jalterex.cloudconnect.account.bean;

/**
 * Every account server reply carries error_code; RESPONSE_SUCCESS means success.
 */
public class BaseResponse {

	private String error_code;

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}
}

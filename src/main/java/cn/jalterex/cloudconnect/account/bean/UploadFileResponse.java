package cn.jalterex.cloudconnect.account.bean;

/**
 * Reply of a file upload: code FL is a failure, refUrl where the file is served.
 */
public class UploadFileResponse {

	private String code;
	private String refUrl;

	public String getCode() {
		return code;
	}

	public String getRefUrl() {
		return refUrl;
	}
}

package cn.jalterex.uuspeed.bean.appserver;

/**
 * The gateway's single sign-on answer (the sso_auth_info string): error_code RESPONSE_SUCCESS with
 * a JWT token, or another code with errorMessage.
 */
public class AuthJWTResponse {
    private String error_code;
    private String token;
    private String errorMessage;

    public String getError_code() {
        return error_code;
    }

    public String getToken() {
        return token;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

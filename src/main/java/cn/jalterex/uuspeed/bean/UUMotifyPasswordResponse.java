package cn.jalterex.uuspeed.bean;

/**
 * Reply of a password change: error 0, or one of -10000 to -10005.
 */
public class UUMotifyPasswordResponse extends UUBaseResponse {
}

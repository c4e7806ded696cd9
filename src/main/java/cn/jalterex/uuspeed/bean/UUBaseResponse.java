package cn.jalterex.uuspeed.bean;

/**
 * Gateway reply carrying an error code; 0 is success.
 */
public class UUBaseResponse {
    private int error;

    public int getError() {
        return error;
    }
}

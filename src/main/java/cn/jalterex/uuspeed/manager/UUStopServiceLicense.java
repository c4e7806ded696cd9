/*
 * Stop callback reporting success or failure, without any exception argument.
 */
package cn.jalterex.uuspeed.manager;

public interface UUStopServiceLicense<T> {
    public void success(T info);
    public void error(T info);
}

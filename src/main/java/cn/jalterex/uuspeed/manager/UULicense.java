/*
 * Generic callback reporting success, or failure together with its exception.
 */
package cn.jalterex.uuspeed.manager;

public interface UULicense<T> {
    public void success(T info);
    public void error(T info, Exception e);
}

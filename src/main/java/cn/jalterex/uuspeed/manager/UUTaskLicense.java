/*
 * Base callback with empty defaults; subclasses override only the outcomes needed.
 */
package cn.jalterex.uuspeed.manager;

public abstract class UUTaskLicense<T> {
    public void success(T info){}
    public void error(T info,Exception e){}
}

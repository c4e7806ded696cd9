/*
 * Start callback reporting success, failure with exception, or state-text changes.
 */
package cn.jalterex.uuspeed.manager;

public interface UUStartServiceLicense<T> {
    public void success(T info);
    public void error(T info,Exception e);
    public void stateChange(T info, String state);
}

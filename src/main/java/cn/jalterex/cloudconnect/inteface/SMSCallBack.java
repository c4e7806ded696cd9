/*
 * Generic callback with success and error methods, each taking a T.
 */
package cn.jalterex.cloudconnect.inteface;

public interface SMSCallBack<T> {
    public void success(T obj);

    public void error(T obj);
}

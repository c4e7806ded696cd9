/*
 * Generic result callback; AccountHttpTaskDeal implements it with String.
 */
package cn.jalterex.cloudconnect.inteface;

public interface HttpInteface<T> {
    public void success(T success);

    public void error(T error);
}

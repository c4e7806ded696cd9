/*
 * Generic callback receiving a value of type T on success or error.
 */
package cn.jalterex.cloudconnect.inteface;

public interface CallbackInteface<T> {
    public void success(T obj);

    public void error(T obj);
}

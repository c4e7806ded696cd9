/*
 * Typed success and error callbacks; error may receive null.
 */
package cn.jalterex.cloudconnect.account;

public interface UserServiceListener<T> {
    void success(T object);

    void error(T object);
}

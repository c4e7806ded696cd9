/*
 * Single-method callback handing a clicked value of type T onward.
 */
package cn.jalterex.cloudconnect.inteface;

public interface ListPopWindowInteface<T> {
    public void onClick(T res);
}

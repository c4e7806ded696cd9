/*
 * Callback contract with a single no-argument finish method.
 */
package cn.jalterex.cloudconnect.inteface;

public interface AppHiddenInterface {
    public void finish();
}

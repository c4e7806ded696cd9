/*
 * Callback contract: a string result, an argument-less error, and hidden.
 */
package cn.jalterex.cloudconnect.inteface;

public interface BaseInterface {
    public void success(String result);

    public void error();

    public void hidden();
}

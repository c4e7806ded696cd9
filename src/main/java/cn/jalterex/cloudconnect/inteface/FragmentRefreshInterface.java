/*
 * Declares one no-argument finish method; no member uses T.
 */
package cn.jalterex.cloudconnect.inteface;

public interface FragmentRefreshInterface<T> {
    public void finish();
}

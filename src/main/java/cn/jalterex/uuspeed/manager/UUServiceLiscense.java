/*
 * Single-method callback through which a service is told to stop.
 */
package cn.jalterex.uuspeed.manager;

public interface UUServiceLiscense {
    public void stop();
}

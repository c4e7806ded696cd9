/*
 * Single-method callback signalling a notification, passing no data at all.
 */
package cn.jalterex.uuspeed.manager;

public interface UUNotification {
    public void notificatoin();
}

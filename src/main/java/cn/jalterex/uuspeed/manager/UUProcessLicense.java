/*
 * Progress callback receiving an info object and an integer step.
 */
package cn.jalterex.uuspeed.manager;

public interface UUProcessLicense<T> {
    public void onProcess(T info, int step);
}

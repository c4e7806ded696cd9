/*
 * Callback to clear state or report a type change, old to new.
 */
package cn.jalterex.uuspeed.manager;

public interface UUPackageChageLiscense {
    public void clear();
    public void changed(int lastType, int type);
}

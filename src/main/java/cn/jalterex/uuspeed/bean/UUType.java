/*
 * Holds the profile type string "public", next to UUProfile's default "private".
 */
package cn.jalterex.uuspeed.bean;

public class UUType {
    public static final String PUBLIC = "public";
}

/*
 * Declares an empty class with no fields or methods.
 */
package cn.jalterex.cloudconnect.database.entity;

public class LocalDepartUserMapping {
    
    
}

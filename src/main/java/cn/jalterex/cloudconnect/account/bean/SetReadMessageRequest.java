/*
 * A request type that declares no fields or methods of its own.
 */
package cn.jalterex.cloudconnect.account.bean;

public class SetReadMessageRequest {

}

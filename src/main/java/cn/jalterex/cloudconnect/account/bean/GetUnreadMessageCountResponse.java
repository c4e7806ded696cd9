/*
 * Carries one unread-message count as an int beside the BaseResponse fields; it reads 0 until set.
 */
package cn.jalterex.cloudconnect.account.bean;

public class GetUnreadMessageCountResponse extends BaseResponse {

	private int message_count;

	public int getMessage_count() {
		return message_count;
	}

	public void setMessage_count(int message_count) {
		this.message_count = message_count;

	}

}

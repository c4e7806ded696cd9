/*
 * Holds a single ticketcode string; with no base class, it carries nothing else.
 */
package cn.jalterex.cloudconnect.account.bean;

public class TicketRequest {

	private String ticketcode;

	public String getTicketcode() {
		return ticketcode;
	}

	public void setTicketcode(String ticketcode) {
		this.ticketcode = ticketcode;
	}

}

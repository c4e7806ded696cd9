/*
 * Holds a charge-record reply as a list of BillResult groups, each pairing a year string with that
 * year's BillRecord list, on top of what BaseResponse carries.
 */
package cn.jalterex.cloudconnect.account.bean;

import java.util.List;

public class GetPayChargeRecordResponse extends BaseResponse {
	
	/**
	 * Non-static inner class, so creating one needs an enclosing GetPayChargeRecordResponse
	 * instance.
	 */
	public class BillResult{
		private String year;
		private List<BillRecord>bills;
		public String getYear() {
			return year;
		}
		public void setYear(String year) {
			this.year = year;
		}
		public List<BillRecord> getBills() {
			return bills;
		}
		public void setBills(List<BillRecord> bills) {
			this.bills = bills;
		}
	}
	private List<BillResult>results;
	public List<BillResult> getResults() {
		return results;
	}
	public void setResults(List<BillResult> results) {
		this.results = results;
	}

}

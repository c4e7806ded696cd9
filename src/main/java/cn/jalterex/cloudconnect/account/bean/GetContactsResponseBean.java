/*
 * Reply whose contacts object holds a list of corporations, each with a name and one root
 * Department taken from GetDepartmentResponseBean.
 */
package cn.jalterex.cloudconnect.account.bean;

import java.util.List;

public class GetContactsResponseBean extends BaseResponse {

	public static class Contacts {
		private List<Corporation> corporations;

		public List<Corporation> getCorporations() {
			return corporations;
		}
	}

	public static class Corporation {
		private String name;
		private GetDepartmentResponseBean.Department root_department;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public GetDepartmentResponseBean.Department getRoot_department() {
			return root_department;
		}
	}

	/**
	 * Stays null unless something fills it; getContacts does no check, so callers must test it
	 * before getCorporations.
	 */
	private Contacts contacts;

	public Contacts getContacts() {
		return contacts;
	}
}

/*
 * Reply with two lists, departments and employees, inside a contacts object. Each entry carries a
 * unique_id and a display name (name or full_name), and employees also carry an avatar. Department
 * is also used by GetContactsResponseBean for a corporation's root.
 */
package cn.jalterex.cloudconnect.account.bean;

import java.util.List;

public class GetDepartmentResponseBean extends BaseResponse {

	public static class Contacts {
		private List<Department> departments;
		private List<Employee> employees;

		public List<Department> getDepartments() {
			return departments;
		}

		public List<Employee> getEmployees() {
			return employees;
		}
	}

	public static class Department {
		private String unique_id;
		private String name;

		public String getUnique_id() {
			return unique_id;
		}

		public void setUnique_id(String unique_id) {
			this.unique_id = unique_id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public static class Employee {
		private String unique_id;
		private String full_name;
		private String avatar;

		public String getUnique_id() {
			return unique_id;
		}

		public void setUnique_id(String unique_id) {
			this.unique_id = unique_id;
		}

		/**
		 * Only readable: full_name has no setter, unlike unique_id and avatar.
		 */
		public String getFull_name() {
			return full_name;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
	}

	private Contacts contacts;

	public Contacts getContacts() {
		return contacts;
	}
}

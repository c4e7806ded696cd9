/*
 * Reply of a search: a list of Deft entries, each holding a person's unique_id, username, avatar
 * and department name.
 */
package cn.jalterex.cloudconnect.account.bean;

import java.util.List;

public class SearchReponseBean extends BaseResponse {

	public static class Deft {
		private String unique_id;
		private String username;
		private String avatar;
		private String dept_name;

		public String getUnique_id() {
			return unique_id;
		}

		public void setUnique_id(String unique_id) {
			this.unique_id = unique_id;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		/**
		 * dept_name only has a getter; the other three fields can also be set.
		 */
		public String getDept_name() {
			return dept_name;
		}
	}

	private List<Deft> defts;

	public List<Deft> getDefts() {
		return defts;
	}
}

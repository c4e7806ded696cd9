/*
 * Reply of a profile query, holding a Profile with the person's details and a Service with two
 * feature flags. email and phone_number are lists, so one person may have several of each. Profile
 * has setters for every field except full_name, so it can be edited in place.
 */
package cn.jalterex.cloudconnect.account.bean;

import java.util.List;

public class GetProfileResponseBean extends BaseResponse {

	public static class Profile {
		private String unique_id;
		private String full_name;
		private String avatar;
		private String job_title;
		private String personal_level;
		private String sex;
		private String address;
		/**
		 * May be null or empty; getEmail returns this list itself, so changes made through it
		 * change this profile.
		 */
		private List<String> email;
		private List<String> phone_number;

		public String getUnique_id() {
			return unique_id;
		}

		public void setUnique_id(String unique_id) {
			this.unique_id = unique_id;
		}

		public String getFull_name() {
			return full_name;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getJob_title() {
			return job_title;
		}

		public void setJob_title(String job_title) {
			this.job_title = job_title;
		}

		public String getPersonal_level() {
			return personal_level;
		}

		public void setPersonal_level(String personal_level) {
			this.personal_level = personal_level;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public List<String> getEmail() {
			return email;
		}

		public void setEmail(List<String> email) {
			this.email = email;
		}

		public List<String> getPhone_number() {
			return phone_number;
		}

		public void setPhone_number(List<String> phone_number) {
			this.phone_number = phone_number;
		}
	}

	public static class Service {
		/**
		 * Both flags are primitive booleans, so they read false when never set, and neither has a
		 * setter.
		 */
		private boolean im;
		private boolean mail_list;

		public boolean isIm() {
			return im;
		}

		public boolean isMail_list() {
			return mail_list;
		}
	}

	/**
	 * Null until setProfile is called or something fills the reply.
	 */
	private Profile profile;
	private Service service;

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public Service getService() {
		return service;
	}
}

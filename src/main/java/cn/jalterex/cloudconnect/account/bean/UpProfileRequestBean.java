/*
 * Request of profile changes. Its seven fields match the settable details of
 * GetProfileResponseBean.Profile, leaving out unique_id and full_name.
 */
package cn.jalterex.cloudconnect.account.bean;

import java.util.List;

/**
 * Only the fields set are sent: Gson leaves nulls out.
 */
public class UpProfileRequestBean {

	private String avatar;
	/**
	 * An empty list is not null, so unlike a field that was never set it is still sent.
	 */
	private List<String> email;
	private List<String> phone_number;
	private String job_title;
	private String personal_level;
	private String sex;
	private String address;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public List<String> getEmail() {
		return email;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up in the request.
	 */
	public void setEmail(List<String> email) {
		this.email = email;
	}

	public List<String> getPhone_number() {
		return phone_number;
	}

	public void setPhone_number(List<String> phone_number) {
		this.phone_number = phone_number;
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
}

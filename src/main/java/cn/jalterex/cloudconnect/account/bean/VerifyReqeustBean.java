/*
 * Pairs an identification with a code, both set by the constructor and changeable through setters;
 * with no no-argument constructor, it has to be built with both values.
 */
package cn.jalterex.cloudconnect.account.bean;

public class VerifyReqeustBean {

	private String identification;
	private String vaildatecode;

	public VerifyReqeustBean(String identification, String validatecode) {
		this.identification = identification;
		this.vaildatecode = validatecode;
	}

	public String getIdentification() {
		return identification;
	}

	public void setIdentification(String identification) {
		this.identification = identification;
	}

	public String getValidatecode() {
		return vaildatecode;
	}

	public void setValidatecode(String validatecode) {
		this.vaildatecode = validatecode;
	}

}

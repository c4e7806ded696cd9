/*
 * Plain holder of one VPN server config, with a getter and a setter for every field and no checks
 * on any of them.
 */
package cn.jalterex.cloudconnect.account.bean;

/**
 * A VPN server config of the account: type is private, public or company.
 */
public class VpnProfileInfo {

	private String unique_id;
	/**
	 * unique_id and id are two separate identifiers; nothing here ties one to the other.
	 */
	private String id;
	private String type;
	/**
	 * server and realm are stored as given, with no parsing or checks.
	 */
	private String server;
	private String realm;
	private String name;
	/**
	 * A primitive long, so it reads 0, not null, when never set.
	 */
	private long last_modified;

	public String getUnique_id() {
		return unique_id;
	}

	public void setUnique_id(String unique_id) {
		this.unique_id = unique_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getLast_modified() {
		return last_modified;
	}

	public void setLast_modified(long last_modified) {
		this.last_modified = last_modified;
	}
}

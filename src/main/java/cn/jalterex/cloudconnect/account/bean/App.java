/*
 * Holds one app's data as read from a reply. id, name, icon and isOwn can be set, while
 * description, param and path only have getters.
 */
package cn.jalterex.cloudconnect.account.bean;

/**
 * A store app; isOwn is set on the client, not by the server.
 */
public class App {

	private String id;
	private String name;
	private String icon;
	private String description;
	private String param;
	private String path;
	/**
	 * A primitive boolean, so it reads false until setIsOwn is called on this instance.
	 */
	private boolean isOwn;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDescription() {
		return description;
	}

	public String getParam() {
		return param;
	}

	public String getPath() {
		return path;
	}

	public boolean isOwn() {
		return isOwn;
	}

	public void setIsOwn(boolean isOwn) {
		this.isOwn = isOwn;
	}
}

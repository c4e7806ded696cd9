/*
 * Pairs an item id with one App; both are plain settable fields with no checks.
 */
package cn.jalterex.cloudconnect.account.bean;

public class AppItem {

	private String id;
	private App app;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public App getApp() {
		return app;
	}

	public void setApp(App app) {
		this.app = app;
	}
}

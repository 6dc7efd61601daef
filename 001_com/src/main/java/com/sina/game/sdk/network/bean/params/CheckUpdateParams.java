/*
 * Carries an update check's appid, cid, package name and version as write-only Strings; each stays
 * null until its setter runs, and version is kept as text.
 */
package com.sina.game.sdk.network.bean.params;

/**
 * Form of andcheckversion: the installed app to check.
 */
public class CheckUpdateParams {
	private String appid;
	private String cid;
	private String packagename;
	private String version;

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}

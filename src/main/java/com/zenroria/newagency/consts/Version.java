/*
 * Pairs a version number read from the server with the URL given alongside it, both fixed at
 * construction.
 */
package com.zenroria.newagency.consts;

/**
 * 服务器上的应用版本
 */
public class Version {

	private int version;

	private String url;

	public Version(int version, String url) {
		this.version = version;
		this.url = url;
	}

	public int getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}
}

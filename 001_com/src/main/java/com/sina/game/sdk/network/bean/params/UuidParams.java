/*
 * Holds only idfa, write-only and null until set.
 */
package com.sina.game.sdk.network.bean.params;

/**
 * Form of andgetuuid.
 */
public class UuidParams {
	private String idfa;

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}
}

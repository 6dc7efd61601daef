/*
 * Receives the outcome of an HttpURLConn post: the reply body or the failure.
 */
package com.sina.game.sdk.statistics;

public interface ResponseListener {
	void onComplete(String response);

	void onFail(Exception ex);
}

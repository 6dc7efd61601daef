/*
 * Implementations define what each vararg element of pay means and in what order.
 */
package com.sina.game.sdk.pay;

/**
 * 支付方式的统一入口
 */
public interface Pay<T> {

	void pay(T... t);
}

package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's payment client (no Alipay here, and nothing is paid): pay reads the order
 * and answers in Alipay's result format, "resultStatus={4000};memo={...};result={}" for a complete
 * order (unpaid) and 4001 for an order without partner, out_trade_no or total_fee.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        for (String key : new String[] {"partner", "out_trade_no", "total_fee"}) {
            if (!orderInfo.contains(key + "=\"") || orderInfo.contains(key + "=\"\"")) {
                return "resultStatus={4001};memo={订单参数错误};result={}";
            }
        }
        return "resultStatus={4000};memo={订单支付失败};result={}";
    }
}

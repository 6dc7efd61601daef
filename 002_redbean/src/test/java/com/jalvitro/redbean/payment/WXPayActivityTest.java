/*
 * Checks WXPayActivity's result codes. Started with a wxpay JSON order extra, the activity must
 * finish with 1101 for a missing, empty, unparsable or incomplete order, and with 1102 for a
 * complete order when WeChat is absent. Once WeChat.install has run, a complete order keeps it
 * open until WeChat.answer delivers a PayResp to WXPayEntryActivity. Both activities must then be
 * finishing, with the pay activity's result mapped from the errCode.
 */
package com.jalvitro.redbean.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalvitro.redbean.WeChat;
import com.jalvitro.redbean.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXPayActivityTest {
    /**
     * The complete order the tests treat as valid, in contrast to the order below that holds only
     * partnerid.
     */
    static final String ORDER = "{\"appid\":\"wx5f1e3a7c\",\"partnerid\":\"1900000109\",\"prepayid\":"
            + "\"wx2711125998968be4\",\"noncestr\":\"5K8264ILTKCH16CQ\",\"timestamp\":\"1569381180\","
            + "\"package\":\"Sign=WXPay\",\"paysign\":\"C380BEC2BFD727A4\"}";

    private static WXPayActivity pay(String wxpay) {
        Intent intent = new Intent();
        if (wxpay != null) {
            intent.putExtra("wxpay", wxpay);
        }
        return Robolectric.buildActivity(WXPayActivity.class, intent).setup().get();
    }

    @Test
    public void badOrderEndsWith1101AndMissingWeChatWith1102() {
        // null leaves the extra out, "" is empty, "{appid" is not valid JSON, and the last parses
        // but holds a single field; each bad value doubles as the assertion message, so a failure
        // names the case.
        for (String bad : new String[] {null, "", "{appid", "{\"partnerid\":\"1900000109\"}"}) {
            WXPayActivity pay = pay(bad);
            assertTrue(bad, pay.isFinishing());
            assertEquals(bad, 1101, shadowOf(pay).getResultCode());
        }
        WXPayActivity pay = pay(ORDER);
        assertTrue(pay.isFinishing());
        assertEquals(1102, shadowOf(pay).getResultCode());
    }

    @Test
    public void weChatsAnswerEndsTheWaitingPayActivity() throws Exception {
        WeChat.install();
        // ERR_COMM must end with 1101, the same code as a bad order.
        int[][] answers = {{BaseResp.ErrCode.ERR_OK, Activity.RESULT_OK},
                {BaseResp.ErrCode.ERR_USER_CANCEL, Activity.RESULT_CANCELED}, {BaseResp.ErrCode.ERR_COMM, 1101}};
        for (int[] answer : answers) {
            WXPayActivity pay = pay(ORDER);
            assertFalse(pay.isFinishing());
            PayResp resp = new PayResp();
            resp.errCode = answer[0];
            // The answer goes to WXPayEntryActivity, yet the assertions below also expect the
            // separate WXPayActivity built above to be finishing.
            WXPayEntryActivity entry = WeChat.answer(resp);
            assertTrue(entry.isFinishing());
            assertTrue(pay.isFinishing());
            assertEquals(answer[1], shadowOf(pay).getResultCode());
        }
    }
}

/*
 * Checks that WXPayEntryActivity passes WeChat pay answers to the receiver registered on the
 * WXToolModel singleton. Each answer is sent with WeChat.answer and must finish the entry
 * activity, and the receiver's calls are logged to results in arrival order. The final SendAuth
 * answer checks that a non-pay response reaches no receiver method.
 */
package com.jalvitro.redbean.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvitro.redbean.WeChat;
import com.jalvitro.redbean.model.WXToolModel;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    /**
     * A new list for each test instance, compared as a whole and in order at the end.
     */
    private final List<String> results = new ArrayList<>();

    private void answer(BaseResp resp, int errCode, String errStr) {
        resp.errCode = errCode;
        resp.errStr = errStr;
        assertTrue(WeChat.answer(resp).isFinishing());
    }

    @Test
    public void payAnswersReachTheReceiverAsMapped() {
        // The receiver goes on a singleton, so it must be set before any answer is sent.
        WXToolModel.getInstance().setWxResult(new WXToolModel.IWXResult() {
            public void wxSuccess(String orderNo) {
                results.add("success " + orderNo);
            }

            public void wxFailed(String errorMsg) {
                results.add("failed " + errorMsg);
            }

            public void wxCancel() {
                results.add("cancel");
            }
        });
        answer(new PayResp(), BaseResp.ErrCode.ERR_OK, null);
        answer(new PayResp(), BaseResp.ErrCode.ERR_USER_CANCEL, null);
        answer(new PayResp(), BaseResp.ErrCode.ERR_COMM, "card declined");
        answer(new PayResp(), BaseResp.ErrCode.ERR_SENT_FAILED, "no network");
        // Only pay answers are handed on.
        answer(new SendAuth.Resp(), BaseResp.ErrCode.ERR_OK, null);
        // The success entry is expected to carry orderNo "0" even though no order number was sent;
        // failures carry errStr, and the auth answer adds nothing, so five answers yield four
        // entries.
        assertEquals(Arrays.asList("success 0", "cancel", "failed card declined", "failed no network"), results);
    }
}

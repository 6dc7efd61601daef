/*
 * Checks WXLoginActivity's ending result codes. Built from an intent with or without a wxappid
 * extra, the activity must finish at once with 1201 when the id is missing or empty, and with
 * RESULT_CANCELED when WeChat is absent. After WeChat.install it must stay open until
 * WeChat.answer sends a SendAuth.Resp to WXEntryActivity. Each error code must then map to its own
 * result, and the auth code must be passed back on success.
 */
package com.jalvitro.redbean.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalvitro.redbean.WeChat;
import com.jalvitro.redbean.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXLoginActivityTest {
    /**
     * Builds the activity through setup and asserts it has already finished with the given code; a
     * null id leaves the extra out entirely, which differs from the empty-string case.
     */
    private static void assertEnds(int resultCode, String wxAppId) {
        Intent intent = new Intent();
        if (wxAppId != null) {
            intent.putExtra("wxappid", wxAppId);
        }
        WXLoginActivity login = Robolectric.buildActivity(WXLoginActivity.class, intent).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(resultCode, shadowOf(login).getResultCode());
    }

    @Test
    public void endsWith1201WithoutAppIdAnd0WithoutWeChat() {
        assertEnds(1201, null);
        assertEnds(1201, "");
        assertEnds(Activity.RESULT_CANCELED, "wx5f1e3a7c");
    }

    @Test
    public void weChatsAnswerEndsTheLogin() throws Exception {
        WeChat.install();
        // Pairs of WeChat errCode and expected result code; for example ERR_AUTH_DENIED must end
        // with 1201, the same code as a missing app id.
        int[][] answers = {{BaseResp.ErrCode.ERR_OK, Activity.RESULT_OK},
                {BaseResp.ErrCode.ERR_USER_CANCEL, Activity.RESULT_CANCELED}, {BaseResp.ErrCode.ERR_AUTH_DENIED, 1201}};
        for (int[] answer : answers) {
            Intent intent = new Intent().putExtra("wxappid", "wx5f1e3a7c");
            // A fresh activity for each answer, since the previous one has already finished.
            WXLoginActivity login = Robolectric.buildActivity(WXLoginActivity.class, intent).setup().get();
            assertFalse(login.isFinishing());
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = answer[0];
            resp.code = "auth-code-1";
            WeChat.answer(resp, WXEntryActivity.class);
            assertTrue(login.isFinishing());
            assertEquals(answer[1], shadowOf(login).getResultCode());
            if (answer[1] == Activity.RESULT_OK) {
                // Only the RESULT_OK path is expected to carry the code extra in its result
                // intent.
                assertEquals("auth-code-1", shadowOf(login).getResultIntent().getStringExtra("code"));
            }
        }
    }
}

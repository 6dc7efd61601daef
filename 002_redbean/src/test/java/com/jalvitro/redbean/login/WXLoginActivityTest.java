package com.jalvitro.redbean.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXLoginActivityTest {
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
        assertEnds(0, "wx5f1e3a7c");
    }
}

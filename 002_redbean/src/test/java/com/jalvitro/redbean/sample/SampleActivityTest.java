/*
 * Checks that SampleActivity's pay and login buttons start WXPayActivity and WXLoginActivity for a
 * result, with request codes 2002 and 2001 and placeholder app id extras. It also checks that a
 * result toast appears only for a successful login. tap clicks a button, takes the start from
 * Robolectric's queue, and checks the component and that the manifest exports it. Results are then
 * fed back through receiveResult, matched by the start intent.
 */
package com.jalvitro.redbean.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.jalvitro.redbean.R;
import com.jalvitro.redbean.login.WXLoginActivity;
import com.jalvitro.redbean.payment.WXPayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SampleActivityTest {
    /**
     * Each call consumes one queued start, so taps and reads must alternate; getActivityInfo
     * throws if the component is not declared in the manifest.
     */
    private static ShadowActivity.IntentForResult tap(SampleActivity sample, int button, Class<?> started)
            throws Exception {
        sample.findViewById(button).performClick();
        ShadowActivity.IntentForResult next = shadowOf(sample).getNextStartedActivityForResult();
        ComponentName component = next.intent.getComponent();
        assertEquals(new ComponentName(sample, started), component);
        // Startable by the game's SDK, another app, by class name.
        assertTrue(sample.getPackageManager().getActivityInfo(component, 0).exported);
        return next;
    }

    @Test
    public void buttonsStartPayAndLoginWithTheirExtras() throws Exception {
        SampleActivity sample = Robolectric.buildActivity(SampleActivity.class).setup().get();
        ShadowActivity.IntentForResult pay = tap(sample, R.id.wx_pay, WXPayActivity.class);
        assertEquals(2002, pay.requestCode);
        // The wxpay extra is a JSON order; only its appid is checked here.
        assertEquals("YOUR_WX_APP_ID", new JSONObject(pay.intent.getStringExtra("wxpay")).getString("appid"));
        ShadowActivity.IntentForResult login = tap(sample, R.id.wx_login, WXLoginActivity.class);
        assertEquals(2001, login.requestCode);
        assertEquals("YOUR_WX_APP_ID", login.intent.getStringExtra("wxappid"));

        // Only a successful login is shown, with its code.
        shadowOf(sample).receiveResult(pay.intent, Activity.RESULT_OK, null);
        shadowOf(sample).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        // The latest toast is null only if neither the pay success nor the cancelled login raised
        // any toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(sample).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("code", "071Abc"));
        // endsWith allows any text before the code, so only the code itself is pinned.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("071Abc"));
    }
}

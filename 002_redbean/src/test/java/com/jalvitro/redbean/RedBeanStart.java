/*
 * Drives SampleActivity under Robolectric as a printed walk-through: each button tap is followed
 * to the activity it starts, that activity is built from the started intent, and its finish state,
 * result code and extras are fed back into SampleActivity's onActivityResult. The pay and login
 * buttons run once before WeChat.install. After WeChat.install registers a WeChat package, the pay
 * flow runs again, and a successful PayResp is delivered through WeChat.answer before its result
 * is handed back. tap and back share a Tapped record that pairs the captured start request with
 * the activity built from it, so each back call must get the record from its own tap.
 */
package com.jalvitro.redbean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.callatra.kingdom.Screen;
import com.jalvitro.redbean.login.WXLoginActivity;
import com.jalvitro.redbean.payment.WXPayActivity;
import com.jalvitro.redbean.sample.SampleActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** RedBean's start: SampleActivity under Robolectric, each button tapped and its result handed back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RedBeanStart {
    @Test
    public void start() throws Exception {
        SampleActivity sample = Robolectric.buildActivity(SampleActivity.class).setup().get();
        Screen.show(sample, "redbean-1-sample");
        System.out.println("-- WeChat is not installed");
        // back runs straight after tap here, so whatever result the activity set during setup is
        // what reaches SampleActivity.
        back(sample, tap(sample, R.id.wx_pay, WXPayActivity.class));
        back(sample, tap(sample, R.id.wx_login, WXLoginActivity.class));

        System.out.println("-- WeChat is installed");
        // Runs before the second pay tap so that the activity built inside tap is set up with the
        // WeChat package already present.
        WeChat.install();
        Tapped pay = tap(sample, R.id.wx_pay, WXPayActivity.class);
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        System.out.println("WeChat answers: pay errCode 0");
        // The answer is addressed to WXPayEntryActivity, not to the waiting WXPayActivity; back
        // then reads whatever result WXPayActivity ended with.
        WeChat.answer(resp);
        back(sample, pay);
    }

    /**
     * back needs both halves: the captured intent, which addresses the result to the right
     * request, and the built activity, whose result code and intent are passed on.
     */
    private static final class Tapped {
        ShadowActivity.IntentForResult started;
        Activity activity;
    }

    private static Tapped tap(SampleActivity sample, int button, Class<? extends Activity> type) {
        Button view = sample.findViewById(button);
        view.performClick();
        Tapped tapped = new Tapped();
        // Takes the oldest start not yet read, so each tap's start must be read before the next
        // tap; if the click started nothing this is null and the print below throws.
        tapped.started = shadowOf(sample).getNextStartedActivityForResult();
        System.out.println("tap \"" + view.getText() + "\": starts " + tapped.started.intent.getComponent()
                .getClassName() + " (request " + tapped.started.requestCode + ") with "
                + extras(tapped.started.intent.getExtras()));
        // Built from the very intent the tap started, so the activity sees the extras
        // SampleActivity put in; setup runs create, start and resume.
        tapped.activity = Robolectric.buildActivity(type, tapped.started.intent).setup().get();
        if (!tapped.activity.isFinishing()) {
            System.out.println(type.getSimpleName() + " waits for WeChat");
        }
        return tapped;
    }

    /** What the started activity ended with, handed back to SampleActivity. */
    private static void back(SampleActivity sample, Tapped tapped) {
        ShadowActivity shadow = shadowOf(tapped.activity);
        System.out.println(tapped.activity.getClass().getSimpleName() + " finished: " + tapped.activity.isFinishing()
                + ", result " + shadow.getResultCode() + " " + extras(shadow.getResultIntent() == null ? null
                : shadow.getResultIntent().getExtras()) + " -> SampleActivity.onActivityResult");
        // receiveResult finds the request by the intent it was started with, which is why the
        // intent captured in tap is passed rather than a new one.
        shadowOf(sample).receiveResult(tapped.started.intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    /**
     * Formats a bundle as {k=v, k=v}; a null bundle gives {}, so a missing result intent prints
     * like an empty one, and the separator is added only once the text holds more than the opening
     * brace.
     */
    private static String extras(Bundle extras) {
        StringBuilder text = new StringBuilder("{");
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(extras.get(key));
            }
        }
        return text.append('}').toString();
    }
}

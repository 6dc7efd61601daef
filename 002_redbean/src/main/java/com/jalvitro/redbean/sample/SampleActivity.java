/*
 * A demo screen with two buttons launches the login and payment activities by explicit class name
 * and shows the login result. Login uses request code 2001 and payment uses 2002. onActivityResult
 * reacts only to a successful login, and every result, including payment, is logged.
 */
package com.jalvitro.redbean.sample;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalvitro.redbean.R;
import com.tencent.mm.opensdk.utils.Log;

public class SampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sample_layout);
        ((Button) findViewById(R.id.wx_pay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wxPay();
            }
        });
        ((Button) findViewById(R.id.wx_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wxLogin();
            }
        });
    }

    private void wxPay() {
        Intent intent = new Intent();
        intent.setClassName("com.jalvitro.redbean", "com.jalvitro.redbean.payment.WXPayActivity");
        // This string uses the keys that WXPayActivity reads; it does not read "billingSeq" or
        // "resultCode".
        String wxparam = "{\"appid\":\"YOUR_WX_APP_ID\",\"billingSeq\":\"1700572009\",\"noncestr\":\"238gkij1z74u6gjbzeqpji9v6uaj2zty\",\"package\":\"Sign\\u003dWXPay\",\"partnerid\":\"YOUR_PARTNER_ID\",\"paysign\":\"YOUR_PAY_SIGN\",\"prepayid\":\"wx25111259998968be40196ea71180531700\",\"resultCode\":\"0\",\"timestamp\":\"1569381180\"}";
        intent.putExtra("wxpay", wxparam);
        // The payment result comes back under 2002, which the switch below handles only through
        // the log line.
        startActivityForResult(intent, 2002);
    }

    private void wxLogin() {
        Intent intent = new Intent();
        intent.setClassName("com.jalvitro.redbean", "com.jalvitro.redbean.login.WXLoginActivity");
        intent.putExtra("wxappid", "YOUR_WX_APP_ID");
        startActivityForResult(intent, 2001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 2001: {
            // Only success carries data, so 1201 and RESULT_CANCELED from WXLoginActivity show
            // nothing.
            if (resultCode == RESULT_OK && data != null) {
                String code = data.getStringExtra("code");
                Toast.makeText(this, "微信登陆成功 code ： " + code, Toast.LENGTH_LONG).show();
            }
            break;
        }
        }

        // This Log is the WeChat SDK's class from the import, not the package's own Log, so that
        // class's DEBUG switch does not silence it.
        Log.e("Sample", "requestCode = " + requestCode + ", resultCode = " + resultCode);
    }

}

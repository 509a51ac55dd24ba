/*
 * Stand-in for the sign-in library com.renrera.cmcc.umclib, a sign-in service that is not rebuilt
 * here: it says that sign-in is not available in this build and goes back.
 */
package com.renrera.cmcc.umclib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class JumpUmcActivity extends Activity {

    public static void start(Activity activity, String appId, String secretKey) {
        Intent intent = new Intent(activity, JumpUmcActivity.class);
        intent.putExtra("appId", appId);
        intent.putExtra("secretKey", secretKey);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "此版本不提供登录", Toast.LENGTH_LONG).show();
        finish();
    }
}

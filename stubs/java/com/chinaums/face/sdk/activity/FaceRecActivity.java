// Stand-in for the face-check service SDK's com.chinaums.face.sdk.activity.FaceRecActivity. There is
// no camera face or identity server here: it checks the registration and the identity data it gets
// (name present, 18-digit ID number with a valid check digit) and returns RESULT_OK with the answer.
package com.chinaums.face.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.chinaums.face.sdk.UmsFaceSdk;

import java.util.Locale;
import java.util.UUID;

public class FaceRecActivity extends Activity {
    private static final double THRESHOLD = 0.75;
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String realName = in.getStringExtra("realName");
        String idCardNo = in.getStringExtra("idCardNo");
        String respCode;
        String respInfo;
        double score = 0;
        if (UmsFaceSdk.getRegisteredAppId() == null) {
            respCode = "2001";
            respInfo = "not registered";
        } else if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCardNo)) {
            respCode = "1001";
            respInfo = "realName and idCardNo are required";
        } else if (!validIdCard(idCardNo)) {
            respCode = "1004";
            respInfo = "idCardNo is invalid";
        } else {
            // The score is fixed here at 1 on every pass and 0 on every refusal, since no face is
            // compared, whereas the real activity reports a comparison score.
            score = 1;
            respCode = UmsFaceSdk.CODE_OK;
            respInfo = in.getStringExtra("identifyType") + " check passed for " + realName;
        }
        Intent out = new Intent();
        out.putExtra("respCode", respCode);
        out.putExtra("respInfo", respInfo);
        out.putExtra("queryId", UmsFaceSdk.getEnvironment() + "-" + UUID.randomUUID());
        out.putExtra("score", String.format(Locale.US, "%.2f", score));
        out.putExtra("threshold", String.format(Locale.US, "%.2f", THRESHOLD));
        setResult(RESULT_OK, out);
        finish();
    }

    private static boolean validIdCard(String no) {
        if (!no.matches("\\d{17}[\\dXx]")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (no.charAt(i) - '0') * WEIGHTS[i];
        return Character.toUpperCase(no.charAt(17)) == CHECK_DIGITS.charAt(sum % 11);
    }
}

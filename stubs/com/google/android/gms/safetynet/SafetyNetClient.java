// Stand-in for SafetyNet's client. attest refuses a missing API key; else it answers with a compact
// JWS (header.payload.signature, Base64url) whose payload holds the given nonce, Base64-encoded,
// signed with HMAC-SHA256 under the API key, as no Google key is at hand.
package com.google.android.gms.safetynet;

import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SafetyNetClient {
    private static final int URL_SAFE = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private final String mPackageName;

    SafetyNetClient(String packageName) {
        mPackageName = packageName;
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        if (apiKey == null || apiKey.isEmpty())
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "API key missing")));

        String payload = "{\"nonce\":\"" + Base64.encodeToString(nonce, Base64.NO_WRAP)
                + "\",\"timestampMs\":" + System.currentTimeMillis()
                + ",\"apkPackageName\":\"" + mPackageName + "\"}";
        String signed = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encode(payload.getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(apiKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String signature = encode(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
            return Tasks.forResult(new SafetyNetApi.AttestationResponse(signed + "." + signature));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, URL_SAFE);
    }
}

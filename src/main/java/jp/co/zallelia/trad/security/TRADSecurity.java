/*
 * Bridges a Unity caller to the SafetyNet attestation API and reports the outcome back through
 * Unity messages. JailBreakCheck checks Google Play services availability and then the minimum
 * version, decodes the nonce and requests attestation. Each outcome goes to the named Unity object
 * through its "OnSuccessListener" or "OnFailureListener" method, so the caller learns results only
 * through those callbacks, possibly after the method has returned.
 */
package jp.co.zallelia.trad.security;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.unity3d.player.UnityPlayer;

public class TRADSecurity {
    /**
     * objectName is the receiving Unity object; the nonce is decoded with default Base64 flags
     * before the request.
     */
    public static void JailBreakCheck(
            final String objectName,
            final String apiKey,
            final String nonceBase64
    ) {
        // 使用可能な Google Play services アプリケーションがあるかどうかを確認してください。
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(UnityPlayer.currentActivity) != ConnectionResult.SUCCESS) {
            // An empty message marks an availability failure, unlike API failures, which carry
            // text.
            UnityPlayer.UnitySendMessage(objectName, "OnFailureListener", "");
            return ;
        }

        // Google Play services のバージョンが 13000000 以上であることを確認
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(UnityPlayer.currentActivity, 13000000) != ConnectionResult.SUCCESS) {
            UnityPlayer.UnitySendMessage(objectName, "OnFailureListener", "");
            return;
        }

        // Base64エンコードされた nonce をデコード
        final byte[] nonce = Base64.decode(nonceBase64, Base64.DEFAULT);

        // SafetyNet の attestation を要求
        SafetyNet.getClient(UnityPlayer.currentActivity).attest(nonce, apiKey)
            .addOnSuccessListener(UnityPlayer.currentActivity,
                new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                    // Registered with the current activity, so the Tasks API removes this listener
                    // when that activity stops.
                    @Override
                    public void onSuccess(SafetyNetApi.AttestationResponse response) {
                        // 取得した JWS の結果を Unity 側に渡す
                        UnityPlayer.UnitySendMessage(objectName, "OnSuccessListener", response.getJwsResult());
                    }
                })
            .addOnFailureListener(UnityPlayer.currentActivity, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // 失敗時はエラー内容を Unity 側に渡す
                    if (e instanceof ApiException) {
                        ApiException apiException = (ApiException) e;
                        // Code and message are joined by a space, e.g. status code 7 gives "7 "
                        // followed by the status message.
                        UnityPlayer.UnitySendMessage(objectName, "OnFailureListener", String.format("%s %s", apiException.getStatusCode(), apiException.getStatusMessage()));
                    } else {
                        // The exception message is forwarded as is and may be null.
                        UnityPlayer.UnitySendMessage(objectName, "OnFailureListener", e.getMessage());
                    }
                }
            });
    }
}

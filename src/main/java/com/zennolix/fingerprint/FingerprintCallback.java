package com.zennolix.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Results of a fingerprint session. onError's errorCode tells the kind: 566 an error that ends the
 * session (helpErrorCode 7 = lockout), 456 a finger that did not match, 843 a hint.
 */
public interface FingerprintCallback {
    void onUnsupported();

    void onNotRegistered();

    void onFingerprintIdle();

    void onAuthenticated(FingerprintManager.CryptoObject cryptoObject);

    void onError(int helpErrorCode, int errorCode, String message);
}

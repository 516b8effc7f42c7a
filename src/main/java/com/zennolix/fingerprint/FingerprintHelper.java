/*
 * Runs one fingerprint authentication at a time and turns the system callbacks into
 * FingerprintCallback calls. startListening checks the hardware and enrolment before it starts a
 * session, which cancellationSignal holds; stopListening cancels that session. Success and final
 * errors end the session so that the next startListening can begin a new one, while failed matches
 * and hints leave it running.
 */
package com.zennolix.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Listens to the fingerprint sensor and reports to a FingerprintCallback. Created only where
 * FingerprintSupport.isSupported is true.
 */
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {
    /**
     * Passed as onError's second argument to say which system callback fired.
     */
    public static final int ERROR_FATAL = 566;
    public static final int ERROR_NOT_RECOGNIZED = 456;
    public static final int ERROR_HELP = 843;

    private final Context context;
    private final FingerprintCallback callback;
    private CancellationSignal cancellationSignal;

    private FingerprintHelper(Context context, FingerprintCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static FingerprintHelper create(Context context, FingerprintCallback callback) {
        return new FingerprintHelper(context, callback);
    }

    public void startListening() {
        FingerprintManager manager = FingerprintSupport.getManager(context);
        if (manager == null || !manager.isHardwareDetected()) {
            callback.onUnsupported();
        } else if (!manager.hasEnrolledFingerprints()) {
            callback.onNotRegistered();
        } else if (cancellationSignal == null) {
            cancellationSignal = new CancellationSignal();
            manager.authenticate(null, cancellationSignal, 0, this, null);
            callback.onFingerprintIdle();
        }
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            // The field is cleared before cancel so the helper counts as stopped at once and
            // startListening can open a new session.
            CancellationSignal signal = cancellationSignal;
            cancellationSignal = null;
            signal.cancel();
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        cancellationSignal = null;
        // The system error code goes first and ERROR_FATAL second, matching onError's parameter
        // order.
        callback.onError(errorCode, ERROR_FATAL, String.valueOf(errString));
    }

    @Override
    public void onAuthenticationFailed() {
        // A non-matching finger has no system code, so 0 is passed, and the session keeps
        // listening.
        callback.onError(0, ERROR_NOT_RECOGNIZED, "Fingerprint not recognized");
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        callback.onError(helpCode, ERROR_HELP, String.valueOf(helpString));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        cancellationSignal = null;
        callback.onAuthenticated(result.getCryptoObject());
    }
}

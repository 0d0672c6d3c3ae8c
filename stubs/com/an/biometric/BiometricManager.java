// Working replacement for the com.an.biometric library's manager (not that library's code):
// checks the device with FingerprintManagerCompat and listens to the fingerprint sensor. It shows
// no prompt of its own, so the builder's texts are accepted and not used.
// Sensor errors all go to onAuthenticationError; onAuthenticationCancelled is never called.
package com.an.biometric;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/**
 * Checks run in a fixed order and stop at the first one that fails: API level below 23, then no
 * fingerprint hardware, then no enrolled fingerprint, then USE_FINGERPRINT not granted. Only when
 * all pass does it start listening. Any exception thrown along the way is reported as an internal
 * error with its message.
 */
public class BiometricManager {
    private final Context context;
    private final CancellationSignal cancellationSignal = new CancellationSignal();

    private BiometricManager(Context context) {
        this.context = context;
    }

    public void authenticate(BiometricCallback callback) {
        try {
            if (Build.VERSION.SDK_INT < 23) {
                callback.onSdkVersionNotSupported();
                return;
            }
            FingerprintManagerCompat fingerprints = FingerprintManagerCompat.from(context);
            if (!fingerprints.isHardwareDetected()) {
                callback.onBiometricAuthenticationNotSupported();
            } else if (!fingerprints.hasEnrolledFingerprints()) {
                callback.onBiometricAuthenticationNotAvailable();
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
                    != PackageManager.PERMISSION_GRANTED) {
                callback.onBiometricAuthenticationPermissionNotGranted();
            } else {
                fingerprints.authenticate(null, 0, cancellationSignal, forwardTo(callback), null);
            }
        } catch (Exception e) {
            callback.onBiometricAuthenticationInternalError(e.getMessage());
        }
    }

    private static FingerprintManagerCompat.AuthenticationCallback forwardTo(BiometricCallback cb) {
        return new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult r) {
                cb.onAuthenticationSuccessful();
            }

            @Override
            public void onAuthenticationFailed() {
                cb.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                cb.onAuthenticationError(errMsgId, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                cb.onAuthenticationHelp(helpMsgId, helpString);
            }
        };
    }

    public static class BiometricBuilder {
        private final Context context;

        public BiometricBuilder(Context context) {
            this.context = context;
        }

        public BiometricBuilder setTitle(CharSequence title) {
            return this;
        }

        public BiometricBuilder setSubtitle(CharSequence subtitle) {
            return this;
        }

        public BiometricBuilder setDescription(CharSequence description) {
            return this;
        }

        public BiometricBuilder setNegativeButtonText(CharSequence negativeButtonText) {
            return this;
        }

        public BiometricManager build() {
            return new BiometricManager(context);
        }
    }
}

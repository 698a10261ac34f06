// Stands in for the fingerprint library com.jsyh.fingerpirnt (not served): a plain stand-in for
// the fingerprint device, handing on to android.hardware.fingerprint.FingerprintManager.
package com.jsyh.fingerpirnt;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.jsyh.fingerpirnt.base.BaseFingerprint;

public class FingerprintIdentify {
    private FingerprintManager manager;
    private CancellationSignal signal;
    private final BaseFingerprint.FingerprintIdentifyExceptionListener exceptionListener;

    public FingerprintIdentify(Activity activity, BaseFingerprint.FingerprintIdentifyExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
        try {
            manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        } catch (Throwable e) {
            exceptionListener.onCatchException(e);
        }
    }

    public boolean isFingerprintEnable() {
        try {
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (Throwable e) {
            exceptionListener.onCatchException(e);
            return false;
        }
    }

    public void startIdentify(final int maxTimes, final BaseFingerprint.FingerprintIdentifyListener listener) {
        final CancellationSignal current = new CancellationSignal();
        signal = current;
        try {
            manager.authenticate(null, current, 0, new FingerprintManager.AuthenticationCallback() {
                int failed;

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    listener.onSucceed();
                }

                @Override
                public void onAuthenticationFailed() {
                    failed++;
                    if (failed < maxTimes) {
                        listener.onNotMatch(maxTimes - failed);
                    } else {
                        current.cancel();
                        listener.onFailed();
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (!current.isCanceled()) { //自己取消的不再回调
                        listener.onFailed();
                    }
                }
            }, null);
        } catch (Throwable e) {
            exceptionListener.onCatchException(e);
        }
    }

    public void cancelIdentify() {
        if (signal != null) {
            signal.cancel();
        }
    }
}

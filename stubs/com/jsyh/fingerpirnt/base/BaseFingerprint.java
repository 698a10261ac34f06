// Stands in for the fingerprint library com.jsyh.fingerpirnt (not served): its listener interfaces.
package com.jsyh.fingerpirnt.base;

public abstract class BaseFingerprint {

    public interface FingerprintIdentifyExceptionListener {
        void onCatchException(Throwable exception);
    }

    public interface FingerprintIdentifyListener {
        void onSucceed();

        void onNotMatch(int availableTimes);

        void onFailed();
    }
}

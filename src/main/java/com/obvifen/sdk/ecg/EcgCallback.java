package com.obvifen.sdk.ecg;

/**
 * Result of a measure operation; code tells which step ended it (0 started, 1 quick data uploaded,
 * 2 BLE command failed, 4 close failed, 5 sleep quality missing, 6 closed, 7 create failed,
 * 8 cancelled, 9 time lock check failed).
 */
public interface EcgCallback {

    void onSuccess(OperationResult result);

    void onFailure(OperationResult result);

    /**
     * Carries only the step code; no message or cause travels with it.
     */
    static class OperationResult {
        public int code;

        public OperationResult(int code) {
            this.code = code;
        }
    }
}

package com.obvifen.sdk.ecg;

/**
 * Runs the remaining-data upload off the calling thread, so a blocking uploadRemainingData does
 * not hold up the caller.
 */
class ModeSwitchThread extends Thread {
    final EcgMeasure measure;
    final int mode;

    ModeSwitchThread(EcgMeasure measure, int i) {
        this.measure = measure;
        this.mode = i;
    }

    @Override
    public void run() {
        super.run();
        measure.uploadRemainingData(mode);
    }
}

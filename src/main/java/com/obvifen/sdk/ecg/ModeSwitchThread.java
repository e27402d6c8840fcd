package com.obvifen.sdk.ecg;

/**
 * Runs a mode switch off the calling thread, so a blocking switchMode does not hold up the caller.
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
        measure.switchMode(mode);
    }
}

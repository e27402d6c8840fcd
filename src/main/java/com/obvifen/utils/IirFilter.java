/*
 * Runs a second-order IIR filter in direct form, one integer sample at a time, using the last two
 * inputs and the last two outputs. Call configure first: it picks the coefficients from the two
 * numbers passed in and clears both histories, so each new configuration starts from rest. Only
 * the pairs (125, 50) and (125, 60) load coefficients. Any other pair keeps the coefficients
 * already set, which are all zero on a new instance, and then filter returns 0.
 */
package com.obvifen.utils;

public class IirFilter {

	private int[] inputHistory = new int[2];
	private double[] outputHistory = new double[2];
	private double[] feedforwardCoeffs = new double[3];
	private double[] feedbackCoeffs = new double[3];
	private int frequency;
	private int sampleRate;
	
	public void configure(int f ,int s) {
		frequency = f;
		sampleRate = s;
		if(125 == frequency) {
			if(50 == sampleRate) {
				feedforwardCoeffs[0] = 0.975535124746276;
	            feedforwardCoeffs[1] = 1.57844898905884;
	            feedforwardCoeffs[2] = 0.975535124746276;
	            feedbackCoeffs[0] = 1;
	            feedbackCoeffs[1] = 1.57844898905884;
	            feedbackCoeffs[2] = 0.951070249492551;
			} else if(60 == sampleRate) {
				feedforwardCoeffs[0] = 0.975535124746276;
	            feedforwardCoeffs[1] = 1.93568547781887;
	            feedforwardCoeffs[2] = 0.975535124746276;
	            feedbackCoeffs[0] = 1;
	            feedbackCoeffs[1] = 1.93568547781887;
	            feedbackCoeffs[2] = 0.951070249492551;
			}
		} 
		
		for (int i = 0; i < 2; i++) {
            this.inputHistory[i] = 0;
            this.outputHistory[i] = 0.0;
        }
	}
	
	public int filter(int x0) {
        // Calculate y[n]
        double y0 = this.feedforwardCoeffs[0] * x0 + this.feedforwardCoeffs[1] * this.inputHistory[0] + this.feedforwardCoeffs[2] * this.inputHistory[1] - this.feedbackCoeffs[1] * this.outputHistory[0] - this.feedbackCoeffs[2] * this.outputHistory[1];

        // Store x[n]
        this.inputHistory[1] = this.inputHistory[0];
        this.inputHistory[0] = x0;

        // Store y[n]
        this.outputHistory[1] = this.outputHistory[0];
        this.outputHistory[0] = y0;
       
        // The cast truncates toward zero, so 12.7 returns 12 and -12.7 returns -12. The output
        // history keeps the full double value.
        return (int)y0;
	}
}

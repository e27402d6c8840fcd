package com.obvifen.sdk.ecg;

/**
 * Receives sample batches dispatched by StreamDispatcher.
 */
public interface StreamListener<T> {

	/**
	 * Called when samples are received.
	 * @param samples - Array of samples.
	 */
	void onStreamData(T[] samples);

	/**
	 * Called when the connection is lost.
	 */
	void connectionLoss();

}

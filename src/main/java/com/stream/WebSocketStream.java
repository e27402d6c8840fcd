/*
 * Wraps an OkHttp websocket with a single background worker that sends queued WebCommands in
 * order. For a command that needs an ack, the worker waits for an answer frame with a matching
 * pack index. It retries with a new index up to retryTimes before reporting failure. The listener
 * shares currentAnswerNum and currentAnswerPack with the worker and fills the pack when the answer
 * arrives. Every other frame, and every close or failure, goes to the registered read listeners.
 */
package com.stream;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketStream<T> {

	private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Holds at most 20 commands; put blocks the caller while the queue is full.
	 */
	BlockingQueue<WebCommand> cmdQueue = new ArrayBlockingQueue<WebCommand>(20);

	WebSocket mWebSocket;

	public static int CMD_RETRY_TIMES_DEFAULT = 3;

	int retryTimes = CMD_RETRY_TIMES_DEFAULT;

	byte currentAnswerNum = 0;

	WebCommand.WebDataPack currentAnswerPack;

	private OkHttpClient client;

	List<WebCommand.Callback<WebCommand.WebDataPack>> readCallbackList = new LinkedList<WebCommand.Callback<WebCommand.WebDataPack>>();

	private void startSendTask() {
		writeExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// close calls shutdownNow, which interrupts take. The outer catch swallows the
				// interrupt, and this condition then ends the loop.
				sendLoop: while (!writeExecutor.isShutdown()) {
					try {
						WebCommand msg = cmdQueue.take();
						if (msg.isNeedAck()) {
							// The listener matches incoming answers against this value. It is
							// read after toBytes assigns the new index, before each send.
							for (int i = 0; i < retryTimes; i++) {
								try {
									byte[] data = msg.toBytes();
									currentAnswerNum = msg.getPackIndex();
									mWebSocket.send(ByteString.of(data));
									// Poll for the matching answer pack
									for (int j = 0; j < 1000; j++) {
										if (currentAnswerPack != null) {
											if (msg.cb != null) {
												try {
													msg.cb.onSuccess(currentAnswerPack);
												} catch (Throwable e) {
													e.printStackTrace();
												}
											}
											currentAnswerPack = null;
											// Moves on to the next queued command, skipping the
											// remaining retries and the failure report.
											continue sendLoop;
										}
										// Each attempt waits at least 1000 × 3 ms = 3 s. With the
										// default of 3 retries, a command fails after roughly 9 s.
										Thread.sleep(3);
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
							// Reached only when every attempt timed out or threw. The message
							// carries the index of the last attempt, and a retryTimes of zero or
							// less lands here without sending.
							currentAnswerPack = null;
							if (msg.cb != null) {
								msg.cb.onFailure(new Exception(
										"CMD:[ " + msg.getCmdType() + "] Pack Index: " + msg.getPackIndex()));
							}
						} else {
							// Sent once with no waiting; msg.cb is never called on this path.
							mWebSocket.send(ByteString.of(msg.toBytes()));
						}

					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * The worker starts before the connection exists and blocks on the queue. It still uses
	 * mWebSocket, which is set only when onOpen or a message callback runs.
	 */
	public WebSocketStream(String host, String authorization) {
		startSendTask();
		Request request = new Request.Builder().url(host).build();
		client = new OkHttpClient.Builder().build();
		WebSocketListener mWebSocketListener = new WebSocketListener() {
			@Override
			public void onOpen(WebSocket webSocket, Response response) {
				mWebSocket = webSocket;
			}

			@Override
			public void onMessage(WebSocket webSocket, final String text) {
				mWebSocket = webSocket;
				synchronized (readCallbackList) {
					for (WebCommand.Callback cb : readCallbackList) {
						try {
							cb.onSuccessString(text);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onMessage(WebSocket webSocket, ByteString bytes) {
				mWebSocket = webSocket;
				WebCommand.WebDataPack p = new WebCommand.WebDataPack(bytes.toByteArray());
				// Only the index currently awaited matches. Answers to an earlier, timed-out
				// attempt fall through to the read listeners.
				if (p.getCmdType() == WebCommand.CMD_TYPE_ANSWER && p.getPackIndex() == currentAnswerNum) {
					synchronized (this) {
						currentAnswerNum = 0;
						currentAnswerPack = p;
					}
				} else {
					synchronized (readCallbackList) {
						for (WebCommand.Callback cb : readCallbackList) {
							try {
								cb.onSuccess(p);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			@Override
			public void onClosing(WebSocket webSocket, int code, String reason) {
			}

			@Override
			public void onClosed(WebSocket webSocket, int code, String reason) {
				for (WebCommand.Callback cb : readCallbackList) {
					try {
						cb.onClose(code, reason);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(WebSocket webSocket, Throwable t, Response response) {
				for (WebCommand.Callback cb : readCallbackList) {
					try {
						cb.onFailure(t);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		};
		Request request2 = request.newBuilder().header("Authorization", authorization)
				.header("WebSocket-X", new Date().toString()).build();
		client.newWebSocket(request2, mWebSocketListener);
	}

	public void send(String msg) {
		// Text goes straight to the socket, outside the queue's ordering, and needs mWebSocket to
		// be set already.
		mWebSocket.send(msg);
	}

	public void send(ByteString msg) throws InterruptedException {
		// Wrapped as a BytesCommand without ack, so it gets the standard header and is sent in
		// queue order.
		WebCommand cmd = new WebCommand.BytesCommand(msg.toByteArray(), false);
		send(cmd);
	}

	public void send(WebCommand msg) throws InterruptedException {
		cmdQueue.put(msg);
	}

	public void send(WebCommand msg, final WebCommand.Callback<WebCommand.WebDataPack> cb) {
		try {
			// The callback rides on the command, and the worker calls it only if the command needs
			// an ack.
			msg.cb = cb;
			cmdQueue.put(msg);
		} catch (InterruptedException e) {
			if (cb != null) {
				cb.onFailure(e);
			}
		}
	}

	public void close() {
		// Stops the send worker thread, closes the websocket and shuts down the HTTP dispatcher.
		writeExecutor.shutdownNow();
		if (mWebSocket != null) {
			mWebSocket.close(1000, null);
		}
		client.dispatcher().executorService().shutdown();
		synchronized (readCallbackList) {
			// With the listeners removed, a later onClosed has no one to notify.
			readCallbackList.clear();
		}
	}

	public int getRetryTimes() {
		return retryTimes;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public void addReadListener(WebCommand.Callback<WebCommand.WebDataPack> cback) {
		synchronized (readCallbackList) {
			readCallbackList.add(cback);
		}
	}

	public void removeReadListener(WebCommand.Callback<WebCommand.WebDataPack> cback) {
		synchronized (readCallbackList) {
			readCallbackList.remove(cback);
		}
	}
}

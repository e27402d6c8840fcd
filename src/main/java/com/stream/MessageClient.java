/*
 * Keeps one OkHttp WebSocket and sends commands through a single background thread that takes them
 * from a shared queue one at a time. Callers only enqueue through sendData. The sender thread
 * moves each command into currentCmd and sends it; for a command that needs an ack, it polls until
 * the socket listener clears currentCmd on a matching ack or about four seconds pass. The listener
 * and the sender share currentCmd, isConnected, webSocket and timeoutCount. Command callbacks and
 * binary-message callbacks run on a second single-thread executor. Repeated timeouts drop the
 * socket, and a later dequeue while disconnected reconnects to the URL that connect saved.
 */
package com.stream;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class MessageClient {
    public static final int CMD_RETRY_TIMES_DEFAULT = 0;
    /**
     * Pending commands in send order. Additions and removals happen under a lock on the list
     * itself; 200 is only the initial capacity.
     */
    protected final List<WebCommand> cmdQueue = new ArrayList<>(200);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Runs completion callbacks one at a time, in the order they are submitted, off both the
     * socket thread and the sender thread.
     */
    final ExecutorService executorCB = Executors.newSingleThreadExecutor();
    public boolean isConnected = false;
    MessageCallback connectCb;
    String connectUrl;
    WebSocket webSocket;
    /**
     * The command waiting for its ack. The sender thread sets it and whichever side finishes the
     * command clears it; it is volatile so the polling loop sees the listener's write.
     */
    volatile WebCommand currentCmd;
    protected String token;
    private String clientId;
    /**
     * Counts consecutive ack timeouts; any ack received in time resets it to 0.
     */
    int timeoutCount = 0;
    private int retryTimes = 0;

    public MessageClient(String token, String clientId) {
        this.token = token;
        this.clientId = clientId;
        startSendTask();
    }

    /**
     * shutdownNow interrupts the sender thread's sleep and ends its loop. The socket field is read
     * once, so the null check and the close act on the same instance.
     */
    public void close() {
        executor.shutdownNow();
        WebSocket ws = webSocket;
        if (ws != null) {
            ws.close(1000, "Disconnect");
        }
        webSocket = null;
        isConnected = false;
    }

    /**
     * Saves the full URL, with clientId as username and the token as query parameters, together
     * with the callback, so the sender thread can later reconnect with the same ones.
     */
    public void connect(String wsUrl, MessageCallback connectCb1) {
        this.connectUrl = wsUrl + "?username=" + clientId + "&token=" + token;
        this.connectCb = connectCb1;
        connect(connectCb1);
    }

    /**
     * Closes any previous socket with code 1008, ignoring errors, then opens a new one on a
     * freshly built OkHttpClient with 6 s read/write and 60 s connect timeouts. isConnected
     * becomes true only later, in onOpen.
     */
    final void connect(final MessageCallback connectCb1) {
        if (webSocket != null) {
            try {
                webSocket.close(1008, "");
            } catch (Throwable ignored) {
            }
        }

        Request wsPost = new Request.Builder().url(connectUrl).build();
        webSocket = (new OkHttpClient.Builder()).readTimeout(6, TimeUnit.SECONDS).writeTimeout(6, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS).build().newWebSocket(wsPost, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                isConnected = true;
                if (connectCb1 != null) {
                    try {
                        connectCb1.onSuccess();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                if (connectCb1 != null) {
                    try {
                        connectCb1.onMessage(text);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
                // Every binary frame is parsed as a WebDataPack. Acks complete the pending
                // command; any other pack goes to the connection callback.
                final WebCommand.WebDataPack pack = new WebCommand.WebDataPack(bytes.toByteArray());
                if (pack.isAck()) {
                    final WebCommand myCurrentCmd = currentCmd;
                    if (myCurrentCmd != null && pack.getPackIndex() != myCurrentCmd.getPackIndex()) {
                        return;
                    }
                    // Clearing currentCmd is what ends the sender thread's ack wait, so it happens
                    // even when the command has no callback.
                    currentCmd = null;
                    if (myCurrentCmd != null && myCurrentCmd.cb != null) {
                        // The callback runs on executorCB, so user code does not hold up the
                        // socket's listener thread.
                        executorCB.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // An ack whose packIndex does not match the pending command
                                    // is ignored above and does not clear it.
                                    if (pack.getPackIndex() == myCurrentCmd.getPackIndex()) {
                                        myCurrentCmd.cb.onSuccess(pack);
                                    } else {
                                        myCurrentCmd.cb.onFailure(new Exception("Error: Data Position. Return At Index " + pack.getPackIndex() + " Cmd At Index: " + myCurrentCmd.getPackIndex()));
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    if (connectCb1 != null) {
                        executorCB.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    connectCb1.onMessage(pack);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                isConnected = false;
                if (connectCb1 != null) {
                    try {
                        connectCb1.onClose(code, reason);
                    } catch (Throwable e) {
                        e.printStackTrace();

                    }
                }
            }

            @Override
            public void onFailure(final WebSocket webSocket, final Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                // Only a SocketException marks the link as down, and it reports a close with code
                // 1003 directly on this thread. Other failures leave isConnected unchanged.
                if (t != null && SocketException.class.isAssignableFrom(t.getClass())) {
                    isConnected = false;
                    if (connectCb1 != null) {
                        connectCb1.onClose(1003, t.getMessage());
                    }
                }
                // The failure goes to the pending command's callback if there is one, otherwise to
                // the connection callback; currentCmd is not cleared here.
                final WebCommand myCurrentCmd = currentCmd;
                if (myCurrentCmd != null && myCurrentCmd.cb != null) {
                    executorCB.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                myCurrentCmd.cb.onFailure(t);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    if (connectCb1 != null) {
                        executorCB.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    connectCb1.onFailure(t);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    public boolean sendData(byte[] data) {
        return sendData(new WebCommand.BytesCommand(data, false));
    }

    public boolean sendDataStream(WebCommand.StreamCommand data) {
        return sendData(data);
    }

    public boolean sendData(byte[] data, WebCommand.Callback<WebCommand.WebDataPack> cb) {
        return sendData(new WebCommand.BytesCommand(data, true), cb);
    }

    public boolean sendData(WebCommand command) {
        return sendData(command, null);
    }

    /**
     * Only stores the callback on the command and appends it; sending happens later on the sender
     * thread. The true result says nothing about delivery.
     */
    public boolean sendData(WebCommand command, WebCommand.Callback<WebCommand.WebDataPack> cb) {
        command.cb = cb;
        synchronized (cmdQueue) {
            cmdQueue.add(command);
        }
        return true;
    }

    /**
     * Skips both the queue and the ack wait, writing the text straight to the current socket, so
     * connect must have been called first.
     */
    public void sendData(String text) {
        webSocket.send(text);
    }

    public void subscribe(String channel, WebCommand.Callback<WebCommand.WebDataPack> cb) {
        sendData(new WebCommand.Subscribe(channel, true), cb);
    }

    public void unSubscribe(String channel, WebCommand.Callback<WebCommand.WebDataPack> cb) {
        sendData(new WebCommand.UnSubscribe(channel, true), cb);
    }

    /**
     * Starts the single sender loop, which runs until close shuts the executor down.
     */
    private void startSendTask() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // tmDiscStart starts at 0, so the first check while disconnected sees more than 10
                // s elapsed and sets isDiscTimeout. The reconnect then happens on the next command
                // dequeued.
                long tmDiscStart = 0;
                boolean isDiscTimeout = false;
                while (!executor.isShutdown()) {
                    try {
                        // Polls every 2 ms instead of waiting on the lock, so an empty queue still
                        // wakes the thread every 2 ms.
                        while (cmdQueue.size() == 0) {
                            Thread.sleep(2);
                        }
                        synchronized (cmdQueue) {
                            currentCmd = cmdQueue.get(0);
                            cmdQueue.remove(0);
                        }
                        // A reconnect is only considered when a command is dequeued. After an
                        // attempt, another one needs 10 s to pass and then two more dequeues. For
                        // example, an attempt at t=0 sets tmDiscStart, a dequeue at t=11 s sets
                        // isDiscTimeout, and the dequeue after that reconnects.
                        if (!isConnected) {
                            // 未连接
                            if (isDiscTimeout && connectUrl != null) {
                                tmDiscStart = System.currentTimeMillis();
                                isDiscTimeout = false;
                                connect(connectCb);
                            }
                            if (!isDiscTimeout && (System.currentTimeMillis() - tmDiscStart) > 10 * 1000) {
                                isDiscTimeout = true;
                            }
                        }

                        // Commands that need no ack are written and left at once, even while
                        // disconnected; currentCmd keeps pointing at such a command until the next
                        // dequeue.
                        if (!currentCmd.isNeedAck()) {
                            ByteString data = ByteString.of(currentCmd.toBytes());
                            webSocket.send(data);
                            continue;
                        } else {
                            // A command that needs an ack is failed straight away with a
                            // Disconnected error instead of being sent. This also applies to the
                            // command that just started a reconnect, if onOpen has not yet set
                            // isConnected.
                            if (!isConnected) {
                                // 未连接
                                final WebCommand myCurrentCmd = currentCmd;
                                currentCmd = null;
                                executorCB.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            myCurrentCmd.cb.onFailure(new Exception("Disconnected. >>> CMD: [ " + myCurrentCmd.getCmdType() + "] Pack Index: " + myCurrentCmd.getPackIndex()));
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                continue;
                            }
                        }

                        try {
                            webSocket.send(ByteString.of(currentCmd.toBytes()));
                            boolean timeout = true;
                            // 2000 polls of 2 ms give an ack wait of at least 4 s; the listener
                            // clearing currentCmd ends the wait early.
                            for (int i = 0; i < 2000; i++) {// ACK 最长获取时间
                                if (currentCmd == null) {
                                    // 得到应答数据了
                                    timeoutCount = 0;
                                    timeout = false;
                                    break;
                                }
                                Thread.sleep(2);
                            }
                            if (!timeout) {
                                continue;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // Reached after a timeout or a send error. The fourth consecutive timeout
                        // (count above 3) closes the socket, marks it disconnected and sets
                        // isDiscTimeout, so the next dequeued command reconnects at once.
                        timeoutCount += 1;
                        if (timeoutCount > 3) {
                            isConnected = false;
                            timeoutCount = 0;
                            isDiscTimeout = true;
                            webSocket.close(1000, "Disconnect");
                            webSocket = null;
                        }
                        // If the command has no callback, currentCmd is left set and is replaced
                        // at the next dequeue.
                        if (currentCmd.cb != null) {
                            final WebCommand myCurrentCmd = currentCmd;
                            currentCmd = null;
                            executorCB.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        myCurrentCmd.cb.onFailure(new Exception("Timeout >>> CMD: [ " + myCurrentCmd.getCmdType() + "] Pack Index: " + myCurrentCmd.getPackIndex()));
                                    } catch (Throwable e) {
                                        e.printStackTrace();

                                    }
                                }
                            });
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    /**
     * Connection-level callbacks. onSuccess means the socket opened, not that a command was
     * acknowledged. onSuccess, onClose and onMessage(String) run on the socket's listener thread;
     * onMessage(pack) and most onFailure calls go through executorCB.
     */
    public interface MessageCallback<T> {
        void onMessage(WebCommand.WebDataPack pack);

        void onClose(int code, String reason);

        void onSuccess();

        void onFailure(Throwable throwable);

        void onMessage(String text);
    }
}

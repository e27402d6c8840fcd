package com.obvifen.sdk.e;

import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Reads one short reply from the configuration socket, then closes the socket and reports through
 * the callback.
 */
class ResponseReader implements Runnable {

    final WifiConfigSender owner;
    final InputStream inputStream;
    final Socket socket;
    final WifiConfigSender.SendCallback callback;

    ResponseReader(final WifiConfigSender owner, final InputStream inputStream, final Socket socket, final WifiConfigSender.SendCallback callback) {
        this.owner = owner;
        this.inputStream = inputStream;
        this.socket = socket;
        this.callback = callback;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[12];

        // Up to five empty reads, with a 200 ms pause after each, before it gives up without
        // calling the callback.
        int retries = 5;
        while (retries > 0) {
            try {
                // One read of at most 12 bytes counts as the whole reply; longer replies are cut
                // off.
                // The base answers only after it tried the network; WifiSettingActivity waits 30 s.
                socket.setSoTimeout(30 * 1000);
                if (inputStream.read(buffer) <= 0) {
                    retries--;
                    Thread.sleep(200);
                    continue;
                }
            } catch (SocketTimeoutException e) {
                // a read that times out counts as an empty read
                retries--;
                continue;
            } catch (Exception e) {

                e.printStackTrace();
                // onFailure can run several times in one exchange, once for each failed read.
                if (this.callback != null) this.callback.onFailure(e);
                // a failed read counts as an attempt as well
                retries--;
                continue;
            }

            try {
                // Converts the whole 12-byte buffer, so a shorter reply keeps zero bytes at the
                // end of the string.
                this.owner.lastError = new String(buffer);
                socket.shutdownInput();
                socket.shutdownOutput();
                socket.close();
                if (this.callback != null) this.callback.onSuccess(this.owner.lastError);
            } catch (Throwable t) {
                // the reply has been read; errors while closing are ignored
            }
            break;
        }
    }

}

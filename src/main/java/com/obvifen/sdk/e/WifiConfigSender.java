/*
 * Sends Wi-Fi credentials and the values of BasicService.IP and BasicService.PORT over a plain TCP
 * socket as one text line. A ResponseReader for the reply is queued on the single-thread executor
 * before the write. Readers from successive calls therefore run one after another. A failure to
 * connect or write goes to callback.onFailure.
 */
package com.obvifen.sdk.e;

import com.obvifen.service.ws.BasicService;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WifiConfigSender {
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface SendCallback {

        void onSuccess(String message);

        void onFailure(Throwable throwable);
    }

     /**
      * Set by ResponseReader to the reply text.
      */
     String lastError;

    public void sendConfig(String saIp, int port, String ssid, String password, SendCallback callback) {
        try {
            Socket client = new Socket(saIp, port);

            OutputStream out = client.getOutputStream();
            InputStream in = client.getInputStream();

            executor.execute(new ResponseReader(this, in, client, callback));

            PrintWriter pw = new PrintWriter(out, true);
            // Only the SSID is URL-decoded; the password is sent as given.
            pw.write("SSID:" + URLDecoder.decode(ssid, "UTF-8") + ",KEY:" + password + ",IP:" + BasicService.IP + ",PORT:" + BasicService.PORT + ";");
            pw.flush();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFailure(e);
        }
    }

}

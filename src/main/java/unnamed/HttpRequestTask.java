/*
 * Sends one HTTP request on a worker thread while the calling thread waits. The caller fills in
 * connection, method, url, postBody and helper, then calls getResponseCode. That call starts run
 * on a new thread and blocks on this object's monitor until run sets done and notifies. run sets
 * the headers, writes any POST body and reads the response code, then stores either the code or
 * the exception it hit.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

final class HttpRequestTask implements Runnable {
    HttpRequestTask() {
    }

    HttpConnection connection = null;
    OutputStream outputStream = null;

    int mode;

    String postBody;


    String method;


    String url;

    private int responseCode;

    private boolean done = false;

    private Exception error;


    /**
     * wait(0) has no time limit, so the TIMEOUT branch is reached only if the wait returns through
     * interruption or a spurious wakeup before done is set. Starting the thread inside the lock
     * means run's notifyAll cannot come before the wait begins.
     */
    public final int getResponseCode() throws Exception {
        try {
            synchronized (this) {
                try {
                    new Thread(this).start();
                    this.wait(0L);
                } catch (Exception e) {
                }
            }

            if (this.done) {
                if (this.error != null) {
                    throw this.error;
                } else {
                    return this.responseCode;
                }
            } else {
                throw new IOException("TIMEOUT");
            }
        } catch (Throwable thrown) {
            throw thrown;
        }
    }

    public final void run() {
        try {
            helper.setTitle(Strings.sendingMessage);
            connection.setRequestMethod(method);
            StringBuffer buffer = new StringBuffer();
            AppHelper.encodeUrl(url, buffer);
            connection.setRequestProperty("Url", buffer.toString());
            // When the application has a Device property, it replaces this header value.
            connection.setRequestProperty("X-Hovr-User-Agent", "HovrBrowserV3.3");
            String device;
            if ((device = AppHelper.midletOf(helper).getAppProperty("Device")) != null) {
                connection.setRequestProperty("X-Hovr-User-Agent", device);
            }

            if (AppHelper.contentTypeHackOf(helper) != null) {
                connection.setRequestProperty("Content-Type-Hack", AppHelper.contentTypeHackOf(helper));
            }

            if (postBody != null) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                outputStream = connection.openOutputStream();
                outputStream.write(postBody.getBytes());
            }

            this.responseCode = connection.getResponseCode();
        } catch (Exception e) {
            this.error = e;
        }

        // done is set under the lock so the waiting caller sees it once notifyAll wakes it.
        synchronized (this) {
            try {
                this.done = true;
                this.notifyAll();
            } catch (Exception e) {
            }
        }
    }

    AppHelper helper;

}

/*
 * Adapts an SSLSocket to InputStream by reading one byte per call through the socket's read;
 * closing the stream shuts down the socket it shares with its owner.
 */
package com.jalterex.ssl.net;

import java.io.IOException;
import java.io.InputStream;

public class SSLInputStream extends InputStream {

    private SSLSocket socket;

    public SSLInputStream(SSLSocket socket) {
        this.socket = socket;
    }

    @Override
    public int read() throws IOException {
        byte[] result = new byte[1];
        int code;

        // Any return other than 1, whether 0 or a negative error, is reported as end of stream;
        // the mask maps byte values to 0–255, so 0xFF is not confused with -1.
        code = this.socket.read(result);
        if (code != 1)
            return -1;
        else
            return result[0] & 0xFF;
    }

    @Override
    public void close() throws IOException {
        this.socket.shutdown();
    }
}

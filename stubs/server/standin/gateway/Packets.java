package standin.gateway;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The relay's side of a tunnel (part of the gateway stand-in): CC frames both ways
 * (01 | proto | length with the 4-byte head, big-endian | payload). A ping (proto 0, type 2) is
 * answered with a ping reply (type 3, same sequence and time); a data frame (proto 1) holding an
 * IPv4 ICMP echo request to the tunnel's gateway address gets the echo reply back as a data
 * frame. Other packets have nowhere to go here and are dropped. One frame per write. Every 20 s
 * the relay sends a ping of its own: the client drops a tunnel after 60 s without inbound data.
 */
class Packets {

    static void relay(InputStream in, final OutputStream out, byte[] gateway) throws IOException {
        Thread keepAlive = new Thread(() -> {
            try {
                for (int seq = 1; ; seq++) {
                    Thread.sleep(20000);
                    long now = System.currentTimeMillis();
                    byte[] ping = {1, 0, 0, 20, 1, 2, 0, 0, 0, 0, (byte) (seq >> 8), (byte) seq,
                            (byte) (now / 1000 >> 24), (byte) (now / 1000 >> 16), (byte) (now / 1000 >> 8), (byte) (now / 1000),
                            0, 0, 0, 0};
                    synchronized (out) {
                        out.write(ping);
                        out.flush();
                    }
                }
            } catch (InterruptedException | IOException e) {
                // tunnel ended
            }
        }, "gateway-keepalive");
        keepAlive.setDaemon(true);
        keepAlive.start();
        try {
            frames(in, out, gateway);
        } finally {
            keepAlive.interrupt();
        }
    }

    private static void frames(InputStream in, OutputStream out, byte[] gateway) throws IOException {
        byte[] head = new byte[4];
        while (true) {
            if (!readFully(in, head, 4)) {
                return;
            }
            int len = ((head[2] & 0xff) << 8) | (head[3] & 0xff);
            if (head[0] != 1 || len < 4) {
                throw new IOException("not a CC frame");
            }
            byte[] frame = new byte[len];
            System.arraycopy(head, 0, frame, 0, 4);
            if (!readFully(in, frame, len - 4, 4)) {
                return;
            }
            byte[] answer = null;
            if (head[1] == 0 && len >= 20 && frame[4] == 1 && frame[5] == 2) {
                answer = frame.clone();
                answer[5] = 3;
            } else if (head[1] == 1) {
                byte[] reply = echoReply(frame, 4, len - 4, gateway);
                if (reply != null) {
                    answer = new byte[reply.length + 4];
                    answer[0] = 1;
                    answer[1] = 1;
                    answer[2] = (byte) (answer.length >> 8);
                    answer[3] = (byte) answer.length;
                    System.arraycopy(reply, 0, answer, 4, reply.length);
                }
            }
            if (answer != null) {
                synchronized (out) {
                    out.write(answer);
                    out.flush();
                }
            }
        }
    }

    /** The echo reply to an IPv4 ICMP echo request for gateway, or null for any other packet. */
    static byte[] echoReply(byte[] buf, int off, int len, byte[] gateway) {
        if (len < 28 || (buf[off] & 0xf0) != 0x40 || buf[off + 9] != 1) {
            return null;
        }
        int ihl = (buf[off] & 0x0f) * 4;
        int total = ((buf[off + 2] & 0xff) << 8) | (buf[off + 3] & 0xff);
        if (total > len || total < ihl + 8 || buf[off + ihl] != 8) {
            return null;
        }
        for (int i = 0; i < 4; i++) {
            if (buf[off + 16 + i] != gateway[i]) {
                return null;
            }
        }
        byte[] p = new byte[total];
        System.arraycopy(buf, off, p, 0, total);
        System.arraycopy(buf, off + 16, p, 12, 4);
        System.arraycopy(buf, off + 12, p, 16, 4);
        p[8] = 64;
        p[ihl] = 0;
        checksum(p, ihl, total - ihl, ihl + 2);
        checksum(p, 0, ihl, 10);
        return p;
    }

    /** Writes the internet checksum of p[off, off+len) at p[at] (zeroed first). */
    static void checksum(byte[] p, int off, int len, int at) {
        p[at] = 0;
        p[at + 1] = 0;
        long sum = 0;
        for (int i = 0; i < len; i += 2) {
            sum += ((p[off + i] & 0xff) << 8) | (i + 1 < len ? p[off + i + 1] & 0xff : 0);
        }
        while ((sum >> 16) != 0) {
            sum = (sum & 0xffff) + (sum >> 16);
        }
        p[at] = (byte) (~sum >> 8);
        p[at + 1] = (byte) ~sum;
    }

    static byte[] address(String dotted) {
        String[] parts = dotted.split("\\.");
        byte[] a = new byte[4];
        for (int i = 0; i < 4; i++) {
            a[i] = (byte) Integer.parseInt(parts[i]);
        }
        return a;
    }

    /** The n-th host of a /24 network: 10.8.0.0 and 12 give 10.8.0.12. */
    static String host(String network, int n) {
        return network.substring(0, network.lastIndexOf('.') + 1) + n;
    }

    private static boolean readFully(InputStream in, byte[] b, int len) throws IOException {
        return readFully(in, b, len, 0);
    }

    private static boolean readFully(InputStream in, byte[] b, int len, int off) throws IOException {
        int done = 0;
        while (done < len) {
            int n = in.read(b, off + done, len - done);
            if (n < 0) {
                return false;
            }
            done += n;
        }
        return true;
    }
}

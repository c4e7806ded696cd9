package cn.jalterex.cloudconnect.host;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * The device's VPN interface as {@link ShadowVpnServiceBuilder} gives it: a loopback socket pair.
 * The service holds one end as its interface descriptor, the run holds the other. What the run
 * sends is an IP packet leaving the phone, one per read of the service; what the service writes
 * is a packet arriving, which {@link #receive} returns. The service's end is shut for reading
 * (SHUT_RD), which on Linux makes a read with nothing queued return at once, as the non-blocking
 * interface does on Android (setBlocking(false)), while packets sent later are still read. Closing
 * the interface closes both ends, so the service's reads and writes on it fail from then on.
 */
public class VpnDevice {
    private static volatile VpnDevice current;

    private final SocketChannel device;
    private final SocketChannel service;
    private final FileDescriptor serviceFd;
    private volatile boolean closed;

    private VpnDevice(SocketChannel device, SocketChannel service) {
        this.device = device;
        this.service = service;
        this.serviceFd = descriptorOf(service);
    }

    static ParcelFileDescriptor open() {
        try {
            ServerSocketChannel listener = ServerSocketChannel.open();
            listener.bind(new InetSocketAddress("127.0.0.1", 0));
            SocketChannel service = SocketChannel.open(listener.getLocalAddress());
            SocketChannel device = listener.accept();
            listener.close();
            service.shutdownInput();
            device.socket().setTcpNoDelay(true);
            final VpnDevice vpn = new VpnDevice(device, service);
            current = vpn;
            // The wrapped descriptor only gives the object its shape; both methods the service
            // uses are the device's.
            ParcelFileDescriptor placeholder = ParcelFileDescriptor.open(new File("/dev/null"), ParcelFileDescriptor.MODE_READ_WRITE);
            return new ParcelFileDescriptor(placeholder) {
                @Override
                public FileDescriptor getFileDescriptor() {
                    return vpn.serviceFd;
                }

                @Override
                public void close() throws IOException {
                    vpn.close();
                }
            };
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The socket's own descriptor, read past the module wall with sun.misc.Unsafe. */
    private static FileDescriptor descriptorOf(SocketChannel channel) {
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            Field fd = Class.forName("sun.nio.ch.SocketChannelImpl").getDeclaredField("fd");
            long offset = (Long) unsafeClass.getMethod("objectFieldOffset", Field.class).invoke(unsafe, fd);
            return (FileDescriptor) unsafeClass.getMethod("getObject", Object.class, long.class).invoke(unsafe, channel, offset);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The interface the service established last (waits up to timeoutMs), or null. */
    public static VpnDevice current(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (current == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return current;
    }

    /** Sends an IP packet out through the VPN, once the service has read the one before. */
    public void send(byte[] packet) throws IOException, InterruptedException {
        while (!closed && serviceFd.valid() && new FileInputStream(serviceFd).available() > 0) {
            Thread.sleep(10);
        }
        device.write(ByteBuffer.wrap(packet));
    }

    /** The next IP packet the service hands the phone, or null after timeoutMs. */
    public byte[] receive(int timeoutMs) throws IOException {
        device.socket().setSoTimeout(timeoutMs);
        InputStream in = device.socket().getInputStream();
        byte[] head = new byte[4];
        try {
            if (!readFully(in, head, 0, 4)) {
                return null;
            }
            byte[] packet = new byte[((head[2] & 0xff) << 8) | (head[3] & 0xff)];
            System.arraycopy(head, 0, packet, 0, 4);
            return readFully(in, packet, 4, packet.length - 4) ? packet : null;
        } catch (java.net.SocketTimeoutException e) {
            return null;
        }
    }

    public boolean isClosed() {
        return closed;
    }

    private void close() throws IOException {
        closed = true;
        device.close();
        service.close();
        if (current == this) {
            current = null;
        }
    }

    private static boolean readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(b, off, len);
            if (n < 0) {
                return false;
            }
            off += n;
            len -= n;
        }
        return true;
    }
}

package com.jalterex.ssl.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalterex.ssl.SSLLibraryInitializer;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLServerSocket;
import javax.security.auth.x500.X500Principal;

/** The native socket's "-11": a read that times out is to be retried, the connection stays usable. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SSLSocketGmTest {

    @Test
    public void timedOutReadSaysTryAgainAndTheDataComesLater() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        KeyPair kp = g.generateKeyPair();
        X509V3CertificateGenerator cg = new X509V3CertificateGenerator();
        cg.setSerialNumber(BigInteger.ONE);
        cg.setIssuerDN(new X500Principal("CN=test"));
        cg.setSubjectDN(new X500Principal("CN=test"));
        cg.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        cg.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
        cg.setPublicKey(kp.getPublic());
        cg.setSignatureAlgorithm("SHA256withRSA");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null);
        ks.setKeyEntry("k", kp.getPrivate(), "p".toCharArray(), new X509Certificate[]{cg.generate(kp.getPrivate())});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "p".toCharArray());
        javax.net.ssl.SSLContext sc = javax.net.ssl.SSLContext.getInstance("TLS", "SunJSSE");
        sc.init(kmf.getKeyManagers(), null, null);
        final SSLServerSocket server = (SSLServerSocket) sc.getServerSocketFactory()
                .createServerSocket(443, 1, InetAddress.getByName("127.0.0.2"));
        Thread t = new Thread(() -> {
            try (javax.net.ssl.SSLSocket s = (javax.net.ssl.SSLSocket) server.accept()) {
                s.startHandshake();
                Thread.sleep(800);
                OutputStream out = s.getOutputStream();
                out.write("ok".getBytes());
                out.flush();
                s.getInputStream().read();
            } catch (Exception ignored) {
            }
        });
        t.start();
        System.setProperty("jalterexssl.host", "127.0.0.2");
        try {
            assertEquals(0, SSLLibraryInitializer.getInstance().init());
            SSLContext ctx = new SSLContext();
            assertEquals(0, ctx.create());
            SSLSocket socket = new SSLSocket(ctx);
            socket.setRecvTimeout(300);
            assertEquals(0, socket.connect("gateway.invalid", 443));
            assertTrue(socket.getFd() >= 0);
            byte[] buf = new byte[16];
            assertEquals(-11, socket.read(buf));
            int n;
            while ((n = socket.read(buf)) == -11) ;
            assertEquals("ok", new String(buf, 0, n));
            socket.shutdown();
        } finally {
            System.setProperty("jalterexssl.host", "127.0.0.1");
            server.close();
        }
    }
}

/*
 * Exercises UUManager.authorizeForPC with a certificate profile against a GatewayStandIn. A call
 * made before this test sets any profile must answer the empty string. The test then sets up
 * mutual TLS: it makes a client certificate, has the gateway trust it for a realm and user, and
 * builds a UUProfile from PEM streams of the client certificate, the gateway CA and the private
 * key. Once getApps has succeeded with that profile, a known PC id must answer "0" and be bound to
 * that user on the gateway, while an unknown id must not answer "0".
 */
package cn.jalterex.uuspeed.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.jalterex.uuspeed.bean.UUApp;
import cn.jalterex.uuspeed.bean.UUProfile;
import cn.jalterex.uuspeed.manager.GmRuns.Result;

import org.bouncycastle.openssl.PEMWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;

import standin.gateway.GatewayStandIn;

/** Authorizing a PC client over mutual TLS with a certificate profile, as a caller of the core does. */
@RunWith(RobolectricTestRunner.class)
public class UUManagerAuthorizeForPCTest {

    @Test
    public void aCertificateProfileAuthorizesAKnownPcClient() throws Exception {
        GatewayStandIn gateway = GatewayStandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        Result<String> none = new Result<>();
        UUManager.getInstance().authorizeForPC("PC-0001", none, context);
        // Before this test sets a profile, the call still answers, with an empty string.
        assertEquals("", none.get());

        // clientCertificate returns an array: the X509 certificate at 0 and the KeyPair at 2, as
        // the casts below show.
        Object[] client = UUManagerSM2GmTest.clientCertificate("alice");
        gateway.trustClient("staff", "alice", (X509Certificate) client[0]);
        UUProfile profile = new UUProfile(gateway.url(), "staff", "private", "office",
                pem(client[0]), pem(gatewayCa()), pem(((KeyPair) client[2]).getPrivate()));
        UUManager.getInstance().setUUProfile(profile);
        Result<List<UUApp>> apps = new Result<>();
        // Fetching the apps first proves the mutual TLS connection works before any PC
        // authorization.
        UUManager.getInstance().getApps(apps, profile, context);
        assertEquals(2, apps.get().size());

        Result<String> known = new Result<>();
        UUManager.getInstance().authorizeForPC("PC-0001", known, context);
        assertEquals("0", known.get());
        // The gateway records which realm/user authorized this PC id.
        assertEquals("staff/alice", gateway.pcClient("PC-0001"));
        Result<String> unknown = new Result<>();
        UUManager.getInstance().authorizeForPC("PC-9999", unknown, context);
        assertEquals(false, "0".equals(unknown.get()));
    }

    private static X509Certificate gatewayCa() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // The truststore is read from a fixed path under target/ and opened with the password
        // "gateway".
        try (FileInputStream in = new FileInputStream("target/gateway-truststore.p12")) {
            store.load(in, "gateway".toCharArray());
        }
        return (X509Certificate) store.getCertificate("gateway-stand-in-ca");
    }

    private static ByteArrayInputStream pem(Object object) throws Exception {
        StringWriter out = new StringWriter();
        PEMWriter writer = new PEMWriter(out);
        writer.writeObject(object);
        writer.close();
        // PEM text is pure ASCII, and UUProfile takes each credential as an input stream.
        return new ByteArrayInputStream(out.toString().getBytes("US-ASCII"));
    }
}

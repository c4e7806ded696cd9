/*
 * Builds a new RSA CA and a server certificate for the given host, signed by that CA, on each make
 * call. It returns a PKCS12 key store holding the server key with the chain (server, CA). It also
 * writes the cacerts under java.home, plus that CA, to the trust store file and points this JVM's
 * javax.net.ssl trust store properties at it.
 */
package standin.gateway;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * The gateway stand-in's certificates, made at each start: a CA, and the server's certificate
 * for the relay host signed by it. The CA goes into a trust store beside the JDK's own CAs
 * (target/gateway-truststore.p12) that javax.net.ssl.trustStore then names, as a user installs
 * a CA on a phone: clients that validate certificates trust the stand-in, the others don't care.
 */
class GatewayCertificates {
    static final char[] PASSWORD = "gateway".toCharArray();

    static File trustStore() {
        return new File("target/gateway-truststore.p12");
    }

    /** A key store holding the server's key and chain (server, CA). */
    static KeyStore make(String host) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair caKeys = gen.generateKeyPair();
        KeyPair serverKeys = gen.generateKeyPair();
        X500Principal caName = new X500Principal("CN=Gateway stand-in CA");
        long now = System.currentTimeMillis();

        X509V3CertificateGenerator ca = new X509V3CertificateGenerator();
        ca.setSerialNumber(BigInteger.valueOf(now));
        ca.setIssuerDN(caName);
        ca.setSubjectDN(caName);
        ca.setNotBefore(new Date(now - 3600000L));
        ca.setNotAfter(new Date(now + 365L * 86400000L));
        ca.setPublicKey(caKeys.getPublic());
        ca.setSignatureAlgorithm("SHA256withRSA");
        ca.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
        X509Certificate caCert = ca.generate(caKeys.getPrivate());

        X509V3CertificateGenerator server = new X509V3CertificateGenerator();
        server.setSerialNumber(BigInteger.valueOf(now + 1));
        server.setIssuerDN(caName);
        server.setSubjectDN(new X500Principal("CN=" + host));
        server.setNotBefore(new Date(now - 3600000L));
        server.setNotAfter(new Date(now + 365L * 86400000L));
        server.setPublicKey(serverKeys.getPublic());
        server.setSignatureAlgorithm("SHA256withRSA");
        ASN1Encodable[] names = {
                new GeneralName(host.matches("[0-9.]+") ? GeneralName.iPAddress : GeneralName.dNSName, host),
                new GeneralName(GeneralName.dNSName, "localhost")};
        server.addExtension(X509Extensions.SubjectAlternativeName, false, new GeneralNames(new DERSequence(names)));
        X509Certificate serverCert = server.generate(caKeys.getPrivate());

        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("server", serverKeys.getPrivate(), PASSWORD, new Certificate[]{serverCert, caCert});
        trust(caCert);
        return keys;
    }

    private static void trust(X509Certificate caCert) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        try (InputStream in = new FileInputStream(cacerts)) {
            store.load(in, "changeit".toCharArray());
        }
        store.setCertificateEntry("gateway-stand-in-ca", caCert);
        File file = trustStore();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }
}

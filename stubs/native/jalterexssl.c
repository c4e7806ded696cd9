/*
 * Stand-in for the native GM/T SSL library behind com.jalterex.ssl.net.SSLContext and
 * com.jalterex.ssl.net.SSLSocket (loaded by com.jalterex.ssl.SSLLibraryInitializer as
 * "jalterexssl"). It exports the same ten JNI functions, but speaks ordinary TLS (OpenSSL, at
 * most TLS 1.2) instead of GM/T 0024, so one TLS gateway serves the normal, GM and SM2 modes.
 * - The mutual SSL extension string is offered in the handshake as the ALPN protocol name.
 * - A sign certificate whose bytes hold a PEM certificate and its PEM private key is presented
 *   as the client certificate; a hardware key (certificateOperateImp) signs nothing here.
 * - The system property jalterexssl.host, else the environment variable JALTEREX_SSL_HOST,
 *   names the host every connection goes to instead of the address it is given.
 * - Reads and writes that time out (socket timeouts from recvTimeout/sendTimeout, in ms)
 *   return -11, the caller's "try again".
 */
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>
#include <openssl/err.h>
#include <openssl/pem.h>
#include <openssl/pkcs7.h>
#include <openssl/ssl.h>
#include <openssl/x509.h>

#define EAGAIN_RESULT (-11)

typedef struct {
    SSL *ssl;
    int fd;
    pthread_mutex_t lock;
} Conn;

static jint getInt(JNIEnv *env, jobject o, const char *name) {
    return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"));
}

static jlong getLong(JNIEnv *env, jobject o, const char *name) {
    return (*env)->GetLongField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "J"));
}

static jobject getObj(JNIEnv *env, jobject o, const char *name, const char *sig) {
    return (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig));
}

/* The bytes a com.jalterex.ssl.cert.Certificate holds, in a memory BIO (NULL if none). */
static BIO *certBio(JNIEnv *env, jobject cert) {
    if (cert == NULL)
        return NULL;
    jbyteArray data = (jbyteArray) getObj(env, cert, "data", "[B");
    if (data == NULL)
        return NULL;
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    BIO *bio = BIO_new(BIO_s_mem());
    BIO_write(bio, b, n);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return bio;
}

/* Adds the CA certificate(s) (DER PKCS#7, DER or PEM X.509) to the context's trust store. */
static int addAuthority(JNIEnv *env, SSL_CTX *ctx, jobject cert) {
    BIO *bio = certBio(env, cert);
    if (bio == NULL)
        return 0;
    X509_STORE *store = SSL_CTX_get_cert_store(ctx);
    int added = 0;
    PKCS7 *p7 = d2i_PKCS7_bio(bio, NULL);
    if (p7 != NULL && PKCS7_type_is_signed(p7) && p7->d.sign->cert != NULL) {
        for (int i = 0; i < sk_X509_num(p7->d.sign->cert); i++)
            added += X509_STORE_add_cert(store, sk_X509_value(p7->d.sign->cert, i));
    } else {
        BIO_free(bio);
        bio = certBio(env, cert);
        X509 *x = d2i_X509_bio(bio, NULL);
        if (x == NULL) {
            BIO_free(bio);
            bio = certBio(env, cert);
            x = PEM_read_bio_X509(bio, NULL, NULL, NULL);
        }
        if (x != NULL) {
            added = X509_STORE_add_cert(store, x);
            X509_free(x);
        }
    }
    PKCS7_free(p7);
    BIO_free(bio);
    return added;
}

JNIEXPORT jlong JNICALL Java_com_jalterex_ssl_net_SSLContext_createSSLContext(JNIEnv *env, jobject self, jlong method) {
    static const int versions[] = {0, TLS1_VERSION, TLS1_1_VERSION, TLS1_2_VERSION, TLS1_2_VERSION};
    if (method < 1 || method > 4)
        return 0;
    SSL_CTX *ctx = SSL_CTX_new(TLS_client_method());
    if (ctx == NULL)
        return 0;
    SSL_CTX_set_min_proto_version(ctx, versions[method]);
    SSL_CTX_set_max_proto_version(ctx, versions[method]);
    SSL_CTX_set_mode(ctx, SSL_MODE_ACCEPT_MOVING_WRITE_BUFFER | SSL_MODE_AUTO_RETRY);
    if (getInt(env, self, "verifyModes") != 0) {
        if (!addAuthority(env, ctx, getObj(env, self, "certificateAuthority", "Lcom/jalterex/ssl/cert/Certificate;"))) {
            SSL_CTX_free(ctx);
            return 0;
        }
        SSL_CTX_set_verify(ctx, SSL_VERIFY_PEER, NULL);
    } else {
        SSL_CTX_set_verify(ctx, SSL_VERIFY_NONE, NULL);
    }
    return (jlong) (intptr_t) ctx;
}

JNIEXPORT void JNICALL Java_com_jalterex_ssl_net_SSLContext_releaseSSLContext(JNIEnv *env, jobject self) {
    SSL_CTX *ctx = (SSL_CTX *) (intptr_t) getLong(env, self, "sslContextPtr");
    if (ctx != NULL)
        SSL_CTX_free(ctx);
}

/* The host setting: system property jalterexssl.host, else env JALTEREX_SSL_HOST (copied to buf). */
static int hostSetting(JNIEnv *env, char *buf, size_t size) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "jalterexssl.host"));
    const char *s = NULL;
    if (v != NULL)
        s = (*env)->GetStringUTFChars(env, v, NULL);
    else
        s = getenv("JALTEREX_SSL_HOST");
    int found = s != NULL && *s != 0;
    if (found)
        snprintf(buf, size, "%s", s);
    if (v != NULL)
        (*env)->ReleaseStringUTFChars(env, v, s);
    return found;
}

static void setTimeout(int fd, int opt, int ms) {
    struct timeval tv = {ms / 1000, (ms % 1000) * 1000};
    setsockopt(fd, SOL_SOCKET, opt, &tv, sizeof tv);
}

JNIEXPORT jint JNICALL Java_com_jalterex_ssl_net_SSLSocket_tcpConnect(JNIEnv *env, jobject self, jstring address, jint port) {
    char host[256], service[16];
    if (!hostSetting(env, host, sizeof host)) {
        if (address == NULL)
            return -1;
        const char *a = (*env)->GetStringUTFChars(env, address, NULL);
        snprintf(host, sizeof host, "%s", a);
        (*env)->ReleaseStringUTFChars(env, address, a);
    }
    snprintf(service, sizeof service, "%d", port);
    struct addrinfo hints = {0}, *res, *ai;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, service, &hints, &res) != 0)
        return -1;
    int fd = -1;
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0)
            continue;
        setTimeout(fd, SO_RCVTIMEO, getInt(env, self, "recvTimeout"));
        setTimeout(fd, SO_SNDTIMEO, getInt(env, self, "sendTimeout"));
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0)
            break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

/* Client certificate from the sign certificate's bytes: a PEM certificate plus its PEM key. */
static void useSignCertificate(JNIEnv *env, jobject self, SSL *ssl) {
    jobject cert = getObj(env, self, "signCertificate", "Lcom/jalterex/ssl/cert/Certificate;");
    BIO *bio = certBio(env, cert);
    if (bio == NULL)
        return;
    X509 *x = PEM_read_bio_X509(bio, NULL, NULL, NULL);
    BIO_free(bio);
    bio = certBio(env, cert);
    EVP_PKEY *key = PEM_read_bio_PrivateKey(bio, NULL, NULL, NULL);
    if (x != NULL && key != NULL) {
        SSL_use_certificate(ssl, x);
        SSL_use_PrivateKey(ssl, key);
    }
    X509_free(x);
    EVP_PKEY_free(key);
    BIO_free(bio);
    ERR_clear_error();
}

JNIEXPORT jlong JNICALL Java_com_jalterex_ssl_net_SSLSocket_sslConnect(JNIEnv *env, jobject self) {
    SSL_CTX *ctx = (SSL_CTX *) (intptr_t) getLong(env, self, "sslContextPtr");
    int fd = getInt(env, self, "fd");
    if (ctx == NULL || fd < 0)
        return -1;
    SSL *ssl = SSL_new(ctx);
    SSL_set_fd(ssl, fd);
    jstring ext = (jstring) getObj(env, self, "mutualSSLExtension", "Ljava/lang/String;");
    if (ext != NULL) {
        const char *e = (*env)->GetStringUTFChars(env, ext, NULL);
        size_t n = strlen(e);
        if (n > 0 && n < 256) {
            unsigned char proto[256];
            proto[0] = (unsigned char) n;
            memcpy(proto + 1, e, n);
            SSL_set_alpn_protos(ssl, proto, (unsigned int) n + 1);
        }
        (*env)->ReleaseStringUTFChars(env, ext, e);
    }
    useSignCertificate(env, self, ssl);
    if (SSL_connect(ssl) != 1) {
        ERR_clear_error();
        SSL_free(ssl);
        close(fd);
        return -1;
    }
    Conn *c = calloc(1, sizeof(Conn));
    c->ssl = ssl;
    c->fd = fd;
    pthread_mutex_init(&c->lock, NULL);
    return (jlong) (intptr_t) c;
}

static Conn *conn(JNIEnv *env, jobject self) {
    return (Conn *) (intptr_t) getLong(env, self, "sslPtr");
}

JNIEXPORT jint JNICALL Java_com_jalterex_ssl_net_SSLSocket_sslShutdown(JNIEnv *env, jobject self) {
    Conn *c = conn(env, self);
    if (c == NULL) {
        int fd = getInt(env, self, "fd");
        return fd >= 0 ? close(fd) : 0;
    }
    pthread_mutex_lock(&c->lock);
    SSL_shutdown(c->ssl);
    SSL_free(c->ssl);
    close(c->fd);
    pthread_mutex_unlock(&c->lock);
    pthread_mutex_destroy(&c->lock);
    free(c);
    return 0;
}

/* Maps an OpenSSL failure to the Java side's codes: -11 retry, 0 closed, -1 fatal. */
static int failure(SSL *ssl, int ret) {
    int e = SSL_get_error(ssl, ret);
    ERR_clear_error();
    if (e == SSL_ERROR_WANT_READ || e == SSL_ERROR_WANT_WRITE)
        return EAGAIN_RESULT;
    if (e == SSL_ERROR_SYSCALL && (errno == EAGAIN || errno == EWOULDBLOCK))
        return EAGAIN_RESULT;
    return e == SSL_ERROR_ZERO_RETURN ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_jalterex_ssl_net_SSLSocket_sslWrite(JNIEnv *env, jobject self, jbyteArray buffer, jint length) {
    Conn *c = conn(env, self);
    if (c == NULL || buffer == NULL || length < 0 || length > (*env)->GetArrayLength(env, buffer))
        return -1;
    if (length == 0)
        return 0;
    jbyte *b = (*env)->GetByteArrayElements(env, buffer, NULL);
    pthread_mutex_lock(&c->lock);
    int r = SSL_write(c->ssl, b, length);
    if (r <= 0)
        r = failure(c->ssl, r) == EAGAIN_RESULT ? EAGAIN_RESULT : -1;
    pthread_mutex_unlock(&c->lock);
    (*env)->ReleaseByteArrayElements(env, buffer, b, JNI_ABORT);
    return r;
}

/* Waits for data outside the lock (so a writer is not held up), then reads under it. */
JNIEXPORT jint JNICALL Java_com_jalterex_ssl_net_SSLSocket_sslRead(JNIEnv *env, jobject self, jbyteArray buffer) {
    Conn *c = conn(env, self);
    if (c == NULL || buffer == NULL)
        return -1;
    jsize n = (*env)->GetArrayLength(env, buffer);
    if (!SSL_has_pending(c->ssl)) {
        int ms = getInt(env, self, "recvTimeout");
        struct pollfd p = {c->fd, POLLIN, 0};
        int ready = poll(&p, 1, ms > 0 ? ms : -1);
        if (ready == 0)
            return EAGAIN_RESULT;
        if (ready < 0)
            return errno == EINTR ? EAGAIN_RESULT : -1;
    }
    char *tmp = malloc(n > 0 ? n : 1);
    pthread_mutex_lock(&c->lock);
    int r = SSL_read(c->ssl, tmp, n);
    if (r <= 0)
        r = failure(c->ssl, r);
    pthread_mutex_unlock(&c->lock);
    if (r > 0)
        (*env)->SetByteArrayRegion(env, buffer, 0, r, (jbyte *) tmp);
    free(tmp);
    return r;
}

JNIEXPORT jint JNICALL Java_com_jalterex_ssl_net_SSLSocket_sslGetError(JNIEnv *env, jobject self, jint ret) {
    Conn *c = conn(env, self);
    return c == NULL ? SSL_ERROR_SSL : SSL_get_error(c->ssl, ret);
}

JNIEXPORT jint JNICALL Java_com_jalterex_ssl_net_SSLSocket_sslPending(JNIEnv *env, jobject self) {
    Conn *c = conn(env, self);
    return c == NULL ? 0 : SSL_pending(c->ssl);
}

JNIEXPORT jint JNICALL Java_com_jalterex_ssl_net_SSLSocket_sslRenegotiate(JNIEnv *env, jobject self) {
    Conn *c = conn(env, self);
    if (c == NULL)
        return -1;
    pthread_mutex_lock(&c->lock);
    int r = SSL_renegotiate(c->ssl) == 1 && SSL_do_handshake(c->ssl) == 1 ? 0 : -1;
    ERR_clear_error();
    pthread_mutex_unlock(&c->lock);
    return r;
}

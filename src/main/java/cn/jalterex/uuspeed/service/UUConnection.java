/*
 * Sends HTTP/1.1 POST requests over one cached SSL socket on port 443 and reads each response byte
 * by byte. The socket is opened by the first post or getSocket(host) call and reused by every
 * later call, even one naming a different host, until realeaseSocket or clearSocket drops it. The
 * constructor flag chooses between an SSL context built from UUManager's key and trust managers
 * and a plain TLS context. When a response status line contains "Ok", its set-cookie value is
 * added to the cookies SM2CookiesManager holds for that URL.
 */
package cn.jalterex.uuspeed.service;

import android.content.Context;
import android.util.Log;

import cn.jalterex.uuspeed.manager.UUManager;
import cn.jalterex.uuspeed.task.sm2.SM2CookiesManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 用于uuspeed的处理所有的http连接
 *
 */

public class UUConnection {

    public static final String TAG = "UUConnection";
    /**
     * Last host given to initSocket; it is updated even when the cached socket is reused.
     */
    private String host;
    private SSLSocket sock = null; //用于连接服务器的SSLSocket
    public static final int PORT = 443; //指定连接的端口，默认为443
    private boolean isCertificate = false; //是否使用证书
    /**
     * Status line of the latest post response, exposed through getStatusline.
     */
    private String statusline; //响应行

    /**
     * @param cert true 使用国密证书
     *             false 不使用国密证书，使用任意证书
     */
    public UUConnection(boolean cert) {
        this.isCertificate = cert;
    }

    public String getHost() {
        return host;
    }

    /**
     * Forgets the socket without closing it, unlike realeaseSocket; the next call opens a new one.
     */
    public void clearSocket() {
        sock = null;
    }

    /**
     * Returns the cached socket if present; otherwise the chosen init method creates one already
     * connected to host on PORT.
     */
    private SSLSocket initSocket(final String host) throws GeneralSecurityException, IOException {
        this.host = host;
        if (sock != null) {
            return sock;
        } else {
            if (isCertificate) {
                initSocketWithCertificate();
            } else {
                initSocketWithNoCertificate();
            }
            return sock;
        }
    }

    /**
     * 使用任意证书
     */
    private void initSocketWithNoCertificate() throws KeyManagementException, NoSuchAlgorithmException, IOException {
        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }
        }};
        // Install the all-trusting trust manager
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, trustAllCerts, new SecureRandom());
        // Create an ssl socket factory with our all-trusting manager
        final SSLSocketFactory sslSocketFactory = sc.getSocketFactory();
        sock = (SSLSocket) sslSocketFactory.createSocket(host, PORT);
        // Keep-alive probes are on, and a read blocks at most 60 seconds before throwing
        // SocketTimeoutException.
        sock.setKeepAlive(true);
        sock.setSoTimeout(60000);
    }

    /**
     * 使用国密证书
     */
    private void initSocketWithCertificate() throws GeneralSecurityException, IOException {
        //用于SSL的安全提供者
        Security.addProvider(new BouncyCastleProvider());
        // addProvider has no effect after the first call for the same provider. The context takes
        // UUManager's key and trust managers, and null selects the default random source.
        SSLContext ctx = SSLContext.getInstance("SSL"); //国密协议
        //使用证书
        ctx.init(UUManager.getInstance().getKeyManagerFactory().getKeyManagers()
                , UUManager.getInstance().getTrustManagerFactory().getTrustManagers(), null);

        SSLSocketFactory factory = ctx.getSocketFactory();
        sock = (SSLSocket) factory.createSocket(host, PORT);
        sock.setKeepAlive(true);
        sock.setSoTimeout(60000);
    }

    public SSLSocket getSocket(final String host) throws GeneralSecurityException, IOException {
        return initSocket(host);
    }

    /**
     * Does not connect: returns null before the first open and after a release.
     */
    public SSLSocket getSocket() {
        return sock;
    }

    /**
     * The finally clears the reference even when close throws, so the next call opens a fresh
     * socket.
     */
    public void realeaseSocket() {
        if (sock != null) {
            try {
                sock.close(); //释放socket
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                sock = null;
            }
        }
    }

    /**
     * Writes one request and reads one response on the shared socket, so calls on one instance
     * must not overlap. url is the path; joined with host it forms the https URL used to load and
     * save cookies. The returned body stays empty when the stream ends before Content-Length bytes
     * arrive.
     */
    public String post(final String url, String host, String content, Context context) throws IOException, GeneralSecurityException {
        String tempurl = "https://" + host + url;
        SSLSocket socket = initSocket(host);
        SM2CookiesManager manager = new SM2CookiesManager(context);

        if (socket != null) {
            //request
            StringBuilder writer = new StringBuilder();
            writer.append("POST " + url + " HTTP/1.1").append("\n");

            writer.append("Accept: */*").append("\n");
            writer.append("Accept-Language: zh-cn").append("\n");
            writer.append("Cache-Control: no-cache").append("\n");
            writer.append("Connection: Keep-Alive").append("\n");
            if (content != null) {
                // Content-Length counts content's bytes in the default charset, the same encoding
                // used for the write below; in UTF-8, for example, two Chinese characters count as
                // 6.
                writer.append("Content-Length: ").append(content.getBytes().length).append("\n");
            } else {
                writer.append("Content-Length: ").append(0).append("\n");
            }
            writer.append("Content-Type: text/json").append("\n");
            // This list is reused after the response: a new set-cookie value is appended to it and
            // the whole list is saved back.
            List<Cookie> cookies = manager.loadForRequest(tempurl);
            writer.append("HOST: " + host).append("\n");
            writer.append("\n");
            if (content != null)
                writer.append(content); //请求的内容

            Log.d(TAG, "Post to Host:" + host + url);
            Log.d(TAG, "Content:" + content);
            Log.e(TAG, socket.isConnected() + "");

            byte[] data = writer.toString().getBytes();
            try {
                OutputStream out = socket.getOutputStream();
                out.write(data, 0, data.length);
                out.flush();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                // Write failures are rethrown wrapped in IOException, one of the declared
                // exceptions.
                throw new IOException(e);
            }
            InputStream in = socket.getInputStream();

            Log.d(TAG, "get response from post--------------->");
            //response
            StringBuilder headerBuilder = new StringBuilder();
            ByteArrayOutputStream bodyBuilder = new ByteArrayOutputStream();
            HttpResponse response = new HttpResponse();
            boolean isBody = false, isFirstline = true, isPreR = false;
            int len = 0, bodyLen = 0;
            int count = 0;
            while (true) {
                // Reads one byte per call; -1 means the peer closed the stream.
                int c = in.read();
                if (c == -1) {
                    break;
                } else {
                    char ch = (char) c;
                    // The '\n' after the header block's closing '\r' ends the response at once
                    // when no positive Content-Length was seen, leaving body empty; any other '\n'
                    // after a '\r' is skipped.
                    if (ch == '\n' && isPreR) {
                        isPreR = false;
                        if (isBody && bodyLen == 0)
                            break;
                        else
                            continue;
                    }
                    if (!isBody) {
                        if (ch == '\n' || ch == '\r') {
                            // A zero-length line is the blank line after the headers; it still
                            // goes to addHeaderIfLengthHeader, which returns 0 for it.
                            if (len == 0)
                                isBody = true;

                            if (isFirstline) {
                                response.setStatusLine(headerBuilder.toString());
                                isFirstline = false;
                            } else {
                                // A Content-Length of 12, for example, makes the loop read exactly
                                // 12 bytes after the blank line.
                                int templen = response.addHeaderIfLengthHeader(headerBuilder.toString());
                                if (templen > 0)
                                    bodyLen = templen;
                            }
                            if (ch == '\r')
                                isPreR = true;
                            else
                                isPreR = false;

                            headerBuilder = new StringBuilder();
                            len = 0;
                        } else {
                            headerBuilder.append(ch);
                            len++;
                            isPreR = false;
                        }
                    } else {
                        // Body bytes are gathered raw and decoded as UTF-8 only once complete, so
                        // multibyte characters are never split.
                        count++;
                        bodyBuilder.write(c);
                        bodyLen--;
                        // Reading stops at the last expected byte and never goes past it, leaving
                        // later bytes on the connection for the next request.
                        if (bodyLen <= 0) {
                            response.setBody(bodyBuilder.toString("UTF-8"));
                            break;
                        }
                    }
                }
            }
            Log.d(TAG, "POST read body:"+count+";body len:"+response.getBody().length());

            statusline = response.getStatusLine();
            // Cookies are saved only when the status line contains the exact, case-sensitive text
            // "Ok".
            if (statusline.contains("Ok")) {
                // Header names are stored lower-case, so this lookup matches any casing; the map
                // keeps one value per name, the last one received.
                if (response.getHeaders().containsKey("set-cookie")) {
                    HttpUrl httpUrl = HttpUrl.parse(tempurl);
                    List<Cookie> cookieList = new ArrayList<>();
                    cookies.add(Cookie.parse(httpUrl, response.getHeaders().get("set-cookie")));
                    Log.d("checkSession", "post tunnel, SET session: " + Cookie.parse(httpUrl, response.getHeaders().get("set-cookie")));
                    manager.saveFromResponse(tempurl, cookies);
                }
            }

            // The empty string returned here also covers responses without a body.
            return response.getBody();
        } else {
            Log.d(TAG, "not connected socket;");
        }
        return "";
    }

    /**
     * Holds one response's status line, header map and body; post fills it step by step through
     * setStatusLine, addHeaderIfLengthHeader and setBody.
     */
    private class HttpResponse {
        private String statusLine = "";
        private HashMap<String, String> headers = new HashMap<>();
        private String body = "";

        public HttpResponse() {
        }

        /**
         * Parses a whole response held in buffer, bytes 0 to limit, line by line; after the first
         * empty line, lines are joined without their breaks and cut to Content-Length characters
         * once longer.
         */
        public HttpResponse build(ByteBuffer buffer) {
            Log.d(TAG, "build response");
            BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(buffer.array(), 0, buffer.limit())));
            try {
                statusLine = br.readLine();
                if (statusLine != null) {
                    Log.d(TAG, "status line:" + statusLine);
                    boolean isbody = false;
                    String line = "";
                    int bodyLen = 0;
                    while ((line = br.readLine()) != null) {
                        if (isbody) {
                            body += line;
                            if (body.length() > bodyLen) {
                                body = new String(body.toCharArray(), 0, bodyLen);
                                break;
                            }
                        } else {
                            Log.d(TAG, "header:" + line);
                            String[] values = line.split(":");
                            if (values != null && values.length >= 2) {
                                headers.put(values[0].trim(), values[1].trim());
                                if ("content-length".equalsIgnoreCase(values[0].trim())) {
                                    bodyLen = Integer.parseInt(values[1].trim());
                                }
                            }
                        }
                        if ("\n".equals(line) || "\r\n".equals(line) || "\r".equals(line)) {
                            isbody = true;
                        } else if (line.length() == 0) {
                            isbody = true;
                        }
                    }
                    Log.d(TAG, "body:" + body);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return this;
        }

        public void setStatusLine(String line) {
            Log.d(TAG, "status:" + line);
            statusLine = line;
        }

        /**
         * Splits at the first ':' only, so "X: a:b" keeps the value "a:b", and names are
         * lower-cased. Returns the Content-Length value or 0; a non-numeric length throws
         * NumberFormatException up through post.
         */
        public int addHeaderIfLengthHeader(String line) {
            int len = 0;
            Log.d(TAG, "header:" + line);
            String[] values = line.split(":", 2);
            if (values != null && values.length >= 2) {
                headers.put(values[0].trim().toLowerCase(Locale.ROOT), values[1].trim());
                if ("content-length".equalsIgnoreCase(values[0].trim())) {
                    len = Integer.parseInt(values[1].trim());
                }
            }
            return len;
        }


        public String getStatusLine() {
            return statusLine;
        }

        public HashMap<String, String> getHeaders() {
            return headers;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            Log.d(TAG, "body:" + body);
            this.body = body;
        }
    }

    public String getStatusline() {
        return statusline;
    }

    public void setStatusline(String statusline) {
        this.statusline = statusline;
    }
}

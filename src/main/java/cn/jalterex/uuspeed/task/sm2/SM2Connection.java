/*
 * Sends hand-built HTTP/1.1 requests over an SM2 SSL socket from the com.jalterex.ssl library and
 * parses each reply byte by byte. Each constructor takes a CA and either client certificates or a
 * certificate operator, from the UUManager SM2 profile or from a given CA. It then builds an
 * SSLContext and an SSLSocket on it, and handShake connects that socket to ip and port. The
 * request methods write a request string to that one socket and read the reply through
 * readDataFromSocket or readBytesFromSocket, which replace the shared response field with a fresh
 * HttpResponse holding status line, headers and body. release shuts the socket and destroys the
 * context.
 */
package cn.jalterex.uuspeed.task.sm2;

import android.content.Context;
import android.util.Log;

import cn.jalterex.uuspeed.bean.SM2Profile;
import cn.jalterex.uuspeed.manager.UUManager;
import cn.jalterex.uuspeed.utils.UUUrlUtils;

import com.jalterex.ssl.cert.Certificate;
import com.jalterex.ssl.cert.CertificateOperateImp;
import com.jalterex.ssl.net.SSLContext;
import com.jalterex.ssl.net.SSLSocket;
import com.jalterex.ssl.utils.SSLConstants;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SM2Connection {
	private static String TAG = "SM2Connection";
	/**
	 * Last reply parsed from the socket; every read replaces it, so it reflects only the most
	 * recent request and is overwritten by the next one.
	 */
	private HttpResponse response;
	private String ip;
	private int port;
	/**
	 * One socket shared by every request method; each request is written and its reply read on it
	 * before the next.
	 */
	private SSLSocket sslSocket;
	private SSLContext sslCtx;
	private Certificate signCert;
	private Certificate encryptCert;
	private Certificate ca;
	/**
	 * When non-null, this is handed to the socket instead of the separate sign and encrypt
	 * certificates.
	 */
	private CertificateOperateImp certificateOperate;

	public SM2Connection(String p_ip, int p_port) {
		ip = p_ip;
		port = p_port;
		SM2Profile profile = UUManager.getInstance().getSm2Profile();
		ca = profile.getCertificateAuthority();
		signCert = profile.getSignCertificate();
		encryptCert = profile.getEncryptCertificate();
		certificateOperate = profile.getCertificateOperate();
		// The certificate fields must be assigned first because createSSLSocket reads
		// certificateOperate, signCert and encryptCert from the fields, not from parameters.
		sslCtx = createSSLContext(ca);
		sslSocket = createSSLSocket(sslCtx);
	}

	public SM2Connection(String p_ip, int p_port, int value) {
		ip = p_ip;
		port = p_port;
		SM2Profile profile = UUManager.getInstance()
				.getSm2Profile();
		ca = profile.getCertificateAuthority();
		signCert = profile.getSignCertificate();
		encryptCert = profile.getEncryptCertificate();
		certificateOperate = profile.getCertificateOperate();
		sslCtx = createSSLContext(ca);
		sslSocket = createSSLSocket(sslCtx);
		// Unlike the two-argument constructor, this one also sets the mutual SSL extension, here
		// to an empty string.
		sslSocket.setMutualSSLExtension("");

	}

	/**
	 * Sets the mutual SSL extension from the profile's uuid, user and realm;
	 * value appends the "@mutual" suffix.
	 */
	public SM2Connection(String p_ip, int p_port, boolean value) {
		ip = p_ip;
		port = p_port;
		SM2Profile profile = UUManager.getInstance()
				.getSm2Profile();
		ca = profile.getCertificateAuthority();
		signCert = profile.getSignCertificate();
		encryptCert = profile.getEncryptCertificate();
		certificateOperate = profile.getCertificateOperate();
		sslCtx = createSSLContext(ca);
		sslSocket = createSSLSocket(sslCtx);
		// The uuid comes from UUUrlUtils built on the profile's server and realm and decides
		// whether the extension carries a uuid path segment.
		UUUrlUtils uuUrlUtils = new UUUrlUtils(profile.getServer(),
				profile.getRealm());
		if (uuUrlUtils.getUuid() != null && !"".equals(uuUrlUtils.getUuid())) {
			String username = profile.getUser() == null ? "" : profile.getUser()
					.getUsername();
			sslSocket
					.setMutualSSLExtension(value ? "ccn://"
							+ uuUrlUtils.getUuid() + "/" + username + "@"
							+ profile.getRealm() + "@mutual" : "ccn://"
							+ uuUrlUtils.getUuid() + "/" + username + "@"
							+ profile.getRealm());
		} else if (uuUrlUtils.getUuid() == null
				|| "".equals(uuUrlUtils.getUuid())) {
			Log.d(TAG, "profile.getUser()==null: " + (profile.getUser() == null));
			String username = profile.getUser() == null ? "" : profile.getUser()
					.getUsername();
			sslSocket.setMutualSSLExtension(value ? "ccn://" + username + "@"
					+ profile.getRealm() + "@mutual" : "ccn://" + username
					+ "@" + profile.getRealm());
		}

		Log.e(TAG, sslSocket.getMutualSSLExtension());
	}

	/**
	 * Builds from the given CA alone: certificateOperate, signCert and encryptCert keep their
	 * default null, so createSSLSocket passes null sign and encrypt certificates to the socket.
	 */
	public SM2Connection(String p_ip, int p_port, Certificate cac) {
		ip = p_ip;
		port = p_port;
		ca = cac;
		sslCtx = createSSLContext(ca);
		sslSocket = createSSLSocket(sslCtx);
	}

	/**
	 * The library's connect returns a negative code on failure, mapped to false; zero or more maps
	 * to true. The request methods write to the socket this connects.
	 */
	public boolean handShake() {
		int err = sslSocket.connect(ip, port);
		if (err < 0) {
			Log.d(TAG, "ip=" + ip + " port=" + port + " err=" + err);
			return false;
		} else {
			Log.d(TAG, "ip=" + ip + " port=" + port + " err=" + err);
			return true;
		}

	}

	/**
	 * Shuts the socket down before destroying the context it was built from.
	 */
	public void release() {
		sslSocket.shutdown();
		sslCtx.destory();
	}

	public String getIp() {
		return ip;
	}

	/**
	 * ip and port are read only by handShake and its logging, so changing them affects only the
	 * next connect.
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String authForPc(final String url, String host, Context mContext) {
		String tempurl = "https://" + host + url;
		SM2CookiesManager manager = new SM2CookiesManager(mContext);
		StringBuilder request = new StringBuilder();
		request.append("GET ").append(url).append(" HTTP/1.1").append("\n");
		request.append("Accept: " + "*/*").append("\r\n");
		request.append("Accept-Language: " + "zh-cn").append("\r\n");
		request.append("Cache-Control: " + "no-cache").append("\r\n");
		request.append("Charset: " + "utf-8").append("\r\n");
		request.append("User-Agent: " + "android").append("\r\n");
		request.append("Content-Type: " + "application/x-www-form-urlencoded")
				.append("\r\n");
		// 添加cookie
		List<Cookie> cookies = manager.loadForRequest(tempurl);
		// Each stored cookie goes out as its own header line; e.g. name sid with value 42 gives
		// cookie:sid=42.
		for (Cookie cookie : cookies) {
			request.append("cookie:" + cookie.name() + "" + "=" + cookie.value())
					.append("\r\n");
		}
		request.append("HOST: ").append(host).append("\r\n");
		// The empty line ends the header block; a GET sends no body after it.
		request.append("\r\n");
		byte[] data = request.toString().getBytes();
		sslSocket.write(data, data.length);
		String httpResponse = null;
		try {
			httpResponse = readDataFromSocket(sslSocket);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return httpResponse;
	}

	/**
	 * 获取图片数据
	 */
	public byte[] getAppIcon(final String url, String host) throws IOException {
		// Requests an image and returns the raw body bytes, sized by Content-Length, through
		// readBytesFromSocket; unlike the other requests, an IOException reaches the caller.
		StringBuilder request = new StringBuilder();
		String cUrl;
		String cHost;
		cHost = host;
		// host 可能带有路径，这里截出真正的 host，其余部分并入 url
		StringBuilder path = new StringBuilder();
		String[] arr = host.split("/");
		int arraySize = arr.length;
		Log.d(TAG, "arraySize: " + arraySize);
		// Three or fewer elements, e.g. a bare example.com giving one, leave cHost as given and
		// the path is url alone.
		if (arraySize > 3) {
			cHost = arr[2];
			path.append("/");
			for (int i = 3; i < arraySize; i++) {
				Log.d(TAG, "i=" + i);
				if (i > 3) {
					path.append("/");
				}
				path.append(arr[i]);
			}
		}
		path.append(url);
		cUrl = path.toString();
		Log.d(TAG, "cHost=" + cHost);
		Log.d(TAG, "cUrl=" + cUrl);
		request.append("GET ").append(cUrl).append(" HTTP/1.1").append("\n");
		request.append("Accept: " + "*/*").append("\n");
		request.append("Cache-Control: " + "no-cache").append("\n");
		request.append("Content-Type: " + "image/png").append("\n");
		request.append("HOST: ").append(cHost).append("\n");
		request.append("\n");
		byte[] data = request.toString().getBytes();
		sslSocket.write(data, data.length);
		byte[] bytes = readBytesFromSocket(sslSocket);
		return bytes;
	}

	public String getAppsData(String url, String host, Context mContext) {
		StringBuilder request = new StringBuilder();
		String cUrl;
		String cHost;
		cHost = host;
		// host 可能带有路径，这里截出真正的 host，其余部分并入 url
		StringBuilder path = new StringBuilder();
		String[] arr = host.split("/");
		int arraySize = arr.length;
		Log.d(TAG, "arraySize: " + arraySize);
		if (arraySize > 3) {
			cHost = arr[2];
			path.append("/");
			for (int i = 3; i < arraySize; i++) {
				Log.d(TAG, "i=" + i);
				if (i > 3) {
					path.append("/");
				}
				path.append(arr[i]);
			}
		}
		path.append(url);
		cUrl = path.toString();
		Log.d(TAG, "cHost=" + cHost);
		Log.d(TAG, "cUrl=" + cUrl);
		request.append("GET ").append(cUrl).append(" HTTP/1.1").append("\n");
		request.append("Accept: " + "*/*").append("\n");
		request.append("Accept-Language: " + "zh-cn").append("\n");
		request.append("Cache-Control: " + "no-cache").append("\n");
		request.append("Charset: " + "utf-8").append("\n");
		request.append("User-agent: " + "android").append("\n");
		request.append("Content-Type: " + "application/x-www-form-urlencoded")
				.append("\n");
		request.append("HOST: ").append(cHost).append("\n");
		request.append("\n");
		byte[] data = request.toString().getBytes();
		sslSocket.write(data, data.length);
		String httpResponse = null;
		try {
			httpResponse = readDataFromSocket(sslSocket);
			SM2CookiesManager manager = new SM2CookiesManager(mContext);
			String tempUrl = "https://" + cHost + cUrl;
			HttpUrl url2 = HttpUrl.parse(tempUrl);
			List<Cookie> cookies = new ArrayList<Cookie>();
			String setCookie = null;
			// response is the field just replaced by readDataFromSocket, so this must run after
			// the read. Keys keep the server's case, hence the case-insensitive scan; the map
			// holds one value per name, and if several keys match the last one seen wins.
			for (String key : response.getHeaders().keySet()) {
				if ("set-cookie".equalsIgnoreCase(key)) {
					setCookie = response.getHeaders().get(key);
				}
			}
			// okhttp's Cookie.parse returns null for a header it cannot parse, and then nothing is
			// saved.
			Cookie cookie = setCookie == null ? null : Cookie.parse(url2, setCookie);
			if (cookie != null) {
				cookies.add(cookie);
				manager.saveFromResponse(tempUrl, cookies);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return httpResponse;
	}

	/**
	 * POSTs content as text to the split host and path and returns the reply body, or null on
	 * IOException.
	 */
	public String checkUser(String url, String host, String content) {
		StringBuilder request = new StringBuilder();
		String cUrl;
		String cHost;
		cHost = host;
		// host 可能带有路径，这里截出真正的 host，其余部分并入 url
		StringBuilder path = new StringBuilder();
		String[] arr = host.split("/");
		int arraySize = arr.length;
		Log.d(TAG, "arraySize: " + arraySize);
		if (arraySize > 3) {
			cHost = arr[2];
			path.append("/");
			for (int i = 3; i < arraySize; i++) {
				Log.d(TAG, "i=" + i);
				if (i > 3) {
					path.append("/");
				}
				path.append(arr[i]);
			}
		}
		path.append(url);
		cUrl = path.toString();
		Log.d(TAG, "cHost=" + cHost);
		Log.d(TAG, "cUrl=" + cUrl);

		request.append("POST ").append(cUrl).append(" HTTP/1.1").append("\n");
		request.append("Charset: " + "utf-8").append("\n");
		request.append("User-Agent: " + "android").append("\n");
		request.append("HOST: ").append(cHost).append("\n");
		request.append("Content-Type:text").append("\n");
		if (content != null) {
			Log.d(TAG, "checkUser: content: " + content);
			// The length counts bytes from getBytes, the same default-charset encoding used when
			// sending, so it matches the body bytes written, not the char count.
			request.append("Content-Length: ").append(content.getBytes().length)
					.append("\n");
		} else {
			// A null content sends Content-Length 0 and an empty body.
			request.append("Content-Length: ").append(0).append("\n");
		}
		request.append("\n");
		request.append(content == null ? "" : content);
		byte[] data = request.toString().getBytes();
		sslSocket.write(data, data.length);
		String httpResponse = null;
		try {
			httpResponse = readDataFromSocket(sslSocket);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return httpResponse;
	}

	/**
	 * byte类型转换成为char
	 */
	public static char bytesToChar(byte[] b) {
		// Joins two bytes big-endian with the first byte high: {0x12, 0x34} gives 0x1234. Masking
		// with 0xFF stops negative bytes from sign-extending; b needs at least two elements.
		char c = (char) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
		return c;

	}

	/**
	 * 获取realm的方法
	 */
	public String getRealms(String host, String url) {
		// GETs the split path with Content-Length 0 and returns the reply body, or null on
		// IOException.
		Log.d(TAG, "host=" + host + " url=" + url);
		StringBuilder request = new StringBuilder();

		String httpResponse = null;
		String cUrl;
		String cHost;

		cHost = host;

		// host 可能带有路径，这里截出真正的 host，其余部分并入 url
		StringBuilder path = new StringBuilder();
		String[] arr = host.split("/");
		int arraySize = arr.length;
		Log.d(TAG, "arraySize: " + arraySize);
		if (arraySize > 3) {
			cHost = arr[2];
			path.append("/");
			for (int i = 3; i < arraySize; i++) {
				Log.d(TAG, "i=" + i);
				if (i > 3) {
					path.append("/");
				}
				path.append(arr[i]);
			}
		}
		path.append(url);
		cUrl = path.toString();
		Log.d(TAG, "cHost=" + cHost);
		Log.d(TAG, "cUrl=" + cUrl);

		request.append("GET ").append(cUrl).append(" HTTP/1.1").append("\n");

		request.append("Charset: " + "utf-8").append("\n");
		request.append("User-Agent: " + "android").append("\n");
		request.append("HOST: ").append(cHost).append("\n");
		request.append("Content-Type:text").append("\n");
		request.append("Content-Length: ").append(0).append("\n");

		request.append("\n");

		byte[] data = request.toString().getBytes();

		sslSocket.write(data, data.length);

		try {
			httpResponse = readDataFromSocket(sslSocket);

		} catch (IOException e) {
			e.printStackTrace();
			return httpResponse;
		}
		return httpResponse;
	}

	/**
	 * Runs the same header state machine as readDataFromSocket but keeps the body as raw bytes;
	 * setBody is never called here, so response's body text stays empty and the log shows length
	 * 0.
	 */
	private byte[] readBytesFromSocket(SSLSocket socket) throws IOException {
		InputStream in = socket.getInputStream();
		Log.d(TAG, "get response from post--------------->");
		boolean isOk = true;
		int bodyLen = 0;
		StringBuilder tempLine = new StringBuilder();
		response = new HttpResponse();
		int lineLength = 0;
		boolean statusLine = true;
		boolean preIsR = false;
		boolean isBody = false;
		int i = 0;
		int len = 0;
		byte[] bodyBytes = null;
		do {
			int c = in.read();
			// End of stream stops reading and returns whatever body bytes were filled so far.
			if (c == -1) {
				break;
			}
			char ch = (char) c;
			if (ch == '\n' && preIsR) {
				preIsR = false;
				if (isBody && bodyLen == 0) {
					break;
				}
				continue;
			}
			if (!isBody) {
				if (ch == '\n' || ch == '\r') {
					if (lineLength == 0) {
						isBody = true;
					}
					if (statusLine) {
						response.setStatusLine(tempLine.toString());
						statusLine = false;
					} else {
						len = response.addHeaderIfLengthHeader(tempLine
								.toString());
						if (len > 0) {
							bodyLen = len;
							bodyBytes = new byte[bodyLen];
						}
					}
					if (ch == '\r') {
						preIsR = true;
					} else {
						preIsR = false;
					}
					tempLine = new StringBuilder();
					lineLength = 0;
				} else {
					tempLine.append(ch);
					lineLength++;
					preIsR = false;
				}
			} else {
				bodyBytes[i] = (byte) c;
				i++;
				bodyLen--;
				if (bodyLen <= 0) {
					break;
				}
			}
		} while (isOk);
		Log.d(TAG, "POST read body:" + i + ";body len:"
				+ response.getBody().length());
		return bodyBytes;
	}

	/**
	 * Parses one reply from the socket into a new response and returns its body text; the state
	 * below tracks the current line, whether headers are done, and how many body bytes remain.
	 */
	private String readDataFromSocket(SSLSocket socket) throws IOException {

		InputStream in = socket.getInputStream();
		Log.d(TAG, "get response from post--------------->");
		boolean isOk = true;
		String tempLine = "";
		response = new HttpResponse();
		int lineLength = 0;
		boolean statusLine = true;
		boolean preIsR = false;
		boolean isBody = false;
		int bodyLen = 0;
		int i = 0;
		int len = 0;
		byte[] bodyBytes = null;
		do {
			// Bytes are read one at a time and cast to char, so header text is handled as
			// single-byte characters.
			int c = in.read();
			if (c == -1) {
				isOk = false;
				break;
			}
			char ch = (char) c;
			// An LF right after CR completes a CRLF and is skipped. If the body has begun with no
			// Content-Length, bodyLen is 0 and this LF after the blank line ends the read with an
			// empty body.
			if (ch == '\n' && preIsR) {
				preIsR = false;
				if (isBody && bodyLen == 0) {
					break;
				}
				continue;
			}
			if (!isBody) {
				if (ch == '\n' || ch == '\r') {
					// An empty line ends the headers; it is still passed to
					// addHeaderIfLengthHeader, which ignores it because it has no colon.
					if (lineLength == 0) {
						isBody = true;
					}
					// The first completed line is the status line; each later one is treated as a
					// header.
					if (statusLine) {
						response.setStatusLine(tempLine);
						Log.d(TAG, "setStatusLine: ");
						statusLine = false;
					} else {
						len = response.addHeaderIfLengthHeader(tempLine);
						// Example: Content-Length: 5 returns 5, so a 5-byte buffer is made and
						// exactly five body bytes are read.
						if (len > 0) {
							bodyLen = len;
							bodyBytes = new byte[bodyLen];
						}
					}
					// Remembering the CR lets the following LF be skipped instead of read as an
					// empty line that would start the body.
					if (ch == '\r') {
						preIsR = true;
					} else {
						preIsR = false;
					}
					tempLine = "";
					lineLength = 0;
				} else {
					tempLine += ch;
					lineLength++;
					preIsR = false;
				}
			} else {
				// Once bodyLen reaches 0 the bytes are decoded as UTF-8 into the response body and
				// reading stops, leaving any later bytes in the stream.
				bodyBytes[i] = (byte) c;
				i++;
				bodyLen--;
				if (bodyLen <= 0) {
					String str = new String(bodyBytes, "UTF-8");
					response.setBody(str);
					break;
				}
			}
		} while (isOk);

		Log.d(TAG, "POST read body:" + i + ";body len:"
				+ response.getBody().length());
		// Returns the body, which is the empty string when no body bytes were read.
		return response.getBody();
	}

	/**
	 * POSTs JSON text with keep-alive to the given path and host, which is not split; a single
	 * write is made and the body is returned, or null on IOException.
	 */
	public String post(String url, String host, String content) {
		StringBuilder request = new StringBuilder();
		request.append("POST ").append(url).append(" HTTP/1.1").append("\n");
		request.append("Accept: " + "*/*").append("\n");
		request.append("Accept-Language: " + "zh-cn").append("\n");
		request.append("Cache-Control: " + "no-cache").append("\n");
		request.append("Connection: " + "Keep-Alive").append("\n");
		if (content != null) {
			request.append("Content-Length: ").append(content.getBytes().length)
					.append("\n");
		} else {
			request.append("Content-Length: ").append(0).append("\n");
		}
		request.append("Content-Type: " + "text/json").append("\n");
		request.append("HOST: ").append(host).append("\n");
		request.append("\n");
		request.append(content == null ? "" : content);
		Log.d("SM2Connection", "Post to Host:" + host + url);
		Log.d("SM2Connection", "Content:" + content);
		byte[] data = request.toString().getBytes();
		sslSocket.write(data, data.length);
		String httpResponse = null;
		try {
			httpResponse = readDataFromSocket(sslSocket);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return httpResponse;
	}

	public String postWithRetry(String url, String host, String content) {
		Log.d(TAG, "postWithRetry: url=" + url + " host=" + host + " content=" + content);
		StringBuilder request = new StringBuilder();
		request.append("POST ").append(url).append(" HTTP/1.1").append("\n");
		request.append("Accept: " + "*/*").append("\n");
		request.append("Accept-Language: " + "zh-cn").append("\n");
		request.append("Cache-Control: " + "no-cache").append("\n");
		request.append("Connection: " + "Keep-Alive").append("\n");
		if (content != null) {
			request.append("Content-Length: ").append(content.getBytes().length)
					.append("\n");
		} else {
			request.append("Content-Length: ").append(0).append("\n");
		}
		request.append("Content-Type: " + "text/json").append("\n");
		request.append("HOST: ").append(host).append("\n");
		request.append("\n");
		request.append(content == null ? "" : content);
		Log.d("SM2Connection", "Post to Host:" + host + url);
		Log.d("SM2Connection", "Content:" + content);
		byte[] data = request.toString().getBytes();
		boolean isok = false;
		// At most 30 write attempts are made.
		int tryTimes = 30;
		String httpResponse = null;
		// retry the write while it returns -11, give up on any other error
		do {
			// Trace: each SOCKET_ERROR_EAGIN return lowers tryTimes; after 30 it is 0, the loop
			// ends and the read is skipped, giving null. Any other negative code returns null at
			// once; success on the 30th try leaves tryTimes at 1, so the read runs.
			int err = sslSocket.write(data, data.length);
			if (err < 0) {
				switch (err) {
				case SSLConstants.SOCKET_ERROR_EAGIN:
					tryTimes--;
					break;
				default:
					return httpResponse;
				}
			} else {
				isok = true;
			}
		} while (!isok && tryTimes > 0);
		if (tryTimes > 0) {
			try {
				httpResponse = readDataFromSocket(sslSocket);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return httpResponse;
	}

	public HttpResponse getResponse() {
		return response;
	}

	public void setResponse(HttpResponse response) {
		this.response = response;
	}

	/**
	 * Builds an SMSSL_METHOD context with ca as authority and the SSL_VERIFY_NONE verify mode,
	 * both set before create() is called.
	 */
	private SSLContext createSSLContext(Certificate ca) {
		SSLContext sslCtx = new SSLContext(SSLConstants.SMSSL_METHOD);
		sslCtx.setCertificateAuthority(ca);
		sslCtx.setVerifyModes(SSLConstants.SSL_VERIFY_NONE);
		sslCtx.create();
		return sslCtx;
	}

	private void checkSSLError(int err) {

		switch (err) {
		case SSLConstants.SSL_ERROR_NONE:
			return;
		}

	}

	/**
	 * A certificate operator, when present, takes the place of the separate sign and encrypt
	 * certificates.
	 */
	private SSLSocket createSSLSocket(SSLContext sslCtx) {
		SSLSocket sslSocket = new SSLSocket(sslCtx);
		if (certificateOperate == null) {
			sslSocket.setSignCertificate(signCert);
			sslSocket.setEncryptCertificate(encryptCert);
		} else {
			sslSocket.setCertificateOperateImp(certificateOperate);
		}
		return sslSocket;
	}

	private SSLSocket createSSLSocket(SSLContext sslCtx, boolean mutual) {
		SSLSocket sslSocket = new SSLSocket(sslCtx);
		return sslSocket;
	}
	
	
	/**
	 * GETs url from host, unsplit, with a text/xml content type and returns the reply body, or
	 * null on IOException.
	 */
	public String getRelay(String host, String url) {
		StringBuilder request = new StringBuilder();

		String httpResponse = null;

		request.append("GET ").append(url).append(" HTTP/1.1").append("\n");
		request.append("Accept: " + "*/*").append("\n");
		request.append("Accept-Language: " + "zh-cn").append("\n");
		request.append("Cache-Control: " + "no-cache").append("\n");
		request.append("Charset: " + "utf-8").append("\n");
		request.append("User-agent: " + "android").append("\n");
		request.append("Content-Type: " + "text/xml").append("\n");

		request.append("HOST: ").append(host).append("\n");
		request.append("\n");
		byte[] data = request.toString().getBytes();
		sslSocket.write(data, data.length);

		try {
			httpResponse = readDataFromSocket(sslSocket);
			Log.d(TAG, "getRelay: url=" + url + " host=" + host);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return httpResponse;
	}

	/**
	 * Holds one parsed reply, filled line by line by the socket readers or in one pass by build;
	 * as an inner class it logs with the outer TAG.
	 */
	public class HttpResponse {
		private String statusLine = "";
		private HashMap<String, String> headers = new HashMap<String, String>();
		private String body = "";

		public HttpResponse build(ByteBuffer buffer) {
			Log.d(TAG, "build response");
			// array() requires an array-backed buffer; bytes are taken from index 0 up to limit,
			// whatever the position.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(new ByteArrayInputStream(
							buffer.array(), 0, buffer.limit())));
			String line = null;
			boolean isBody = false;
			int bodyLen = 0;
			try {
				line = reader.readLine();
				statusLine = line;
				if (line != null) {
					Log.d(TAG, "status line:" + line);
					while (true) {
						line = reader.readLine();
						if (line == null) {
							break;
						}
						if (isBody) {
							// readLine drops line endings, so body lines are joined without them.
							body += line;
							// Example: with Content-Length 4 and body lines ab then cdef, body
							// grows to abcdef, length 6 > 4, and is cut to abcd.
							if (body.length() > bodyLen) {
								body = new String(body.toCharArray(), 0,
										bodyLen);
								break;
							}
						} else {
							Log.d(TAG, "header:" + line);
							String headerPair[] = line.split(":", 2);
							if (headerPair != null && headerPair.length >= 2) {
								headers.put(headerPair[0].trim(),
										headerPair[1].trim());
								if ("content-length"
										.equalsIgnoreCase(headerPair[0].trim())) {
									// it may be the body length
									bodyLen = Integer.parseInt(headerPair[1]
											.trim());
								}
							}
						}
						// Checked after the header branch, so a blank line starts the body only
						// for the lines after it; with no Content-Length, bodyLen stays 0 and the
						// first non-empty body line is cut to empty.
						if ("\n".equals(line) || "\r\n".equals(line)
								|| "\r".equals(line) || line.length() == 0) {
							isBody = true;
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
			this.statusLine = line;
		}

		/**
		 * Stores a name: value line as a trimmed header and returns its value as an int when the
		 * name is Content-Length in any case, otherwise 0.
		 */
		public int addHeaderIfLengthHeader(String line) {
			int ret = 0;
			Log.d(TAG, "header:" + line);
			// Splitting at the first colon keeps later colons in the value, e.g. Host: a:80 gives
			// key Host and value a:80.
			String headerPair[] = line.split(":", 2);
			if (headerPair != null && headerPair.length >= 2) {
				headers.put(headerPair[0].trim(), headerPair[1].trim());
				// A non-numeric length makes Integer.parseInt throw NumberFormatException out to
				// the caller.
				if ("content-length".equalsIgnoreCase(headerPair[0].trim())) {
					// it may be the body length
					ret = Integer.parseInt(headerPair[1].trim());
				}
			}
			return ret;
		}

		public String getStatusLine() {
			return statusLine;
		}

		/**
		 * Keys keep the case the server sent, so lookups by exact name are case-sensitive.
		 */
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

	public SSLSocket getSslSocket() {
		return sslSocket;
	}

	/**
	 * Replacing the socket here changes what every later request, handShake and release use.
	 */
	public void setSslSocket(SSLSocket sslSocket) {
		this.sslSocket = sslSocket;
	}

	public SSLContext getSslCtx() {
		return sslCtx;
	}

	public void setSslCtx(SSLContext sslCtx) {
		this.sslCtx = sslCtx;
	}

}

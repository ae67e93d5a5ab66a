/*
 * Part of the stand-in for the app's backend server, which can't be had.
 * HTTPS plumbing: listens on 127.0.0.1:8080 (another loopback address with -Dstub.host) with the key and
 * certificate for api.chat-service.example that the build makes in target/stub.p12, parses query strings, urlencoded forms,
 * multipart/form-data and raw JSON bodies, hands the request to Store and wraps the
 * answer in the {"code","message","result"} envelope. Uploaded images are served back
 * at GET /files/{file_key}.jpg.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	static final int PORT = 8080;
	static final String HOST = System.getProperty("stub.host", "127.0.0.1");
	static final String KEYSTORE = "target/stub.p12";
	static final char[] KEYSTORE_PASSWORD = "stubpass".toCharArray();

	/** One parsed request as Store sees it. */
	static final class Req {
		/** Query and form/multipart text parameters (body wins over query). */
		final Map<String, String> params = new HashMap<String, String>();
		/** Raw bytes of every multipart part, by part name. */
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		/** Parsed JSON body, when Content-Type is JSON. */
		Object json;
		String token;
		String loc;

		String p(String name) {
			return params.get(name);
		}
	}

	private static StubServer running;

	private final HttpServer http;
	private final Store store = new Store();

	private StubServer() throws IOException {
		HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, PORT), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		http = https;
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** The TLS context with the key and certificate from target/stub.p12. */
	public static SSLContext sslContext() throws IOException {
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEYSTORE_PASSWORD);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, KEYSTORE_PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Starts the in-process instance on 127.0.0.1:8080, or returns the running one. */
	public static synchronized StubServer start() {
		if (running == null) {
			try {
				running = new StubServer();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return running;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server listening on https://" + HOST + ":" + PORT + "/");
		Thread.currentThread().join();
	}

	/** Stops this instance and frees the port. */
	public void stop() {
		synchronized (StubServer.class) {
			http.stop(0);
			if (running == this) {
				running = null;
			}
		}
	}

	/** Clears all stored data. */
	public void reset() {
		store.reset();
	}

	/** The last SMS code "sent" to this number, or null. */
	public String lastSmsCode(String mobile) {
		return store.lastSmsCode(mobile);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			while (path.startsWith("/")) {
				path = path.substring(1);
			}
			if (path.startsWith("files/")) {
				String key = path.substring(6);
				if (key.endsWith(".jpg")) {
					key = key.substring(0, key.length() - 4);
				}
				byte[] data = store.file(key);
				if (data == null) {
					send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "image/jpeg", data);
				}
				return;
			}
			Req q = new Req();
			q.token = ex.getRequestHeaders().getFirst("access_token");
			q.loc = ex.getRequestHeaders().getFirst("user_loc");
			parseForm(ex.getRequestURI().getRawQuery(), q.params);
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			ct = ct == null ? "" : ct;
			String lct = ct.toLowerCase();
			Map<String, Object> env = new LinkedHashMap<String, Object>();
			int status = 200;
			try {
				if (lct.startsWith("multipart/form-data")) {
					parseMultipart(body, ct, q);
				} else if (lct.contains("json")) {
					String s = new String(body, StandardCharsets.UTF_8).trim();
					try {
						q.json = s.isEmpty() ? null : JSON.parse(s);
					} catch (JSONException e) {
						throw new Store.ApiError(Store.E_PARAM, "请求体不是合法的JSON");
					}
				} else if (body.length > 0) {
					parseForm(new String(body, StandardCharsets.UTF_8), q.params);
				}
				Object result = store.call(path, q);
				if (result == Store.NO_ROUTE) {
					status = 404;
					env.put("code", "404");
					env.put("message", "no such endpoint: " + path);
					env.put("result", null);
				} else {
					env.put("code", Store.OK);
					env.put("message", "success");
					env.put("result", result);
				}
			} catch (Store.ApiError e) {
				env.put("code", e.code);
				env.put("message", e.getMessage());
				env.put("result", e.result);
			}
			send(ex, status, "application/json; charset=UTF-8", JSON.toJSONString(env, SerializerFeature.WriteMapNullValue,
					SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", ("stub server error: " + e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Parses "a=1&b=2" (percent-encoded UTF-8, '+' = space) into the map. */
	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			throw new Store.ApiError(Store.E_PARAM, "参数编码错误");
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
	private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("(?i)filename=");

	/** Splits a multipart/form-data body by its boundary; text parts go to params, every part's bytes to files. */
	static void parseMultipart(byte[] body, String contentType, Req q) {
		Matcher bm = BOUNDARY.matcher(contentType);
		if (!bm.find()) {
			throw new Store.ApiError(Store.E_PARAM, "multipart boundary missing");
		}
		byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] b = new byte[body.length + 2];
		b[0] = '\r';
		b[1] = '\n';
		System.arraycopy(body, 0, b, 2, body.length);
		byte[] crlf2 = {'\r', '\n', '\r', '\n'};
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int after = pos + delim.length;
			if (after + 1 < b.length && b[after] == '-' && b[after + 1] == '-') {
				break;
			}
			int hdrEnd = indexOf(b, crlf2, after);
			if (hdrEnd < 0) {
				break;
			}
			String headers = new String(b, after, hdrEnd - after, StandardCharsets.UTF_8);
			int dataStart = hdrEnd + 4;
			int next = indexOf(b, delim, dataStart);
			if (next < 0) {
				break;
			}
			Matcher nm = PART_NAME.matcher(headers);
			if (nm.find()) {
				byte[] data = Arrays.copyOfRange(b, dataStart, next);
				q.files.put(nm.group(1), data);
				if (!FILE_NAME.matcher(headers).find()) {
					q.params.put(nm.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}

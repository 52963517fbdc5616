/*
 * Stand-in for the app's backend, which can't be had here: a plain HTTP proxy server that answers every
 * request with a file from a data folder. It holds no answers of its own; tests put their replies there.
 *
 *   java stubs/backend/Backend.java PORT DATA_DIR KEYSTORE LOG_FILE
 *
 * Listens on 127.0.0.1:PORT. Clients reach it through http(s).proxyHost/Port: http URLs arrive in absolute
 * form, https URLs as CONNECT, after which the tunnel is opened as TLS with the key "backend" of KEYSTORE
 * (password "changeit"). Whatever the host, a request for /a/b answers DATA_DIR/a/b.json (".json" added when
 * the last path segment has no extension), /upload/x.png answers DATA_DIR/upload/x.png; 404 where there is none.
 * Files are read at each request. Each request is appended to LOG_FILE as one line:
 *   METHOD scheme://host/path?query name=value ... (multipart files as name=<filename, N bytes>)
 */
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.regex.*;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
	private static Path root;
	private static SSLSocketFactory tls;
	private static Writer log;

	/** A request's first line and its headers (names in lower case). */
	private static class Head {
		String method, target;
		Map<String, String> headers = new HashMap<>();
	}

	public static void main(String[] args) throws Exception {
		root = Paths.get(args[1]).toAbsolutePath().normalize();
		char[] password = "changeit".toCharArray();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(new File(args[2]), password), password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		tls = context.getSocketFactory();
		log = Files.newBufferedWriter(Paths.get(args[3]), UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])));
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	/** Answers one connection: a plain request, or a CONNECT tunnel with one request inside. */
	private static void serve(Socket socket) {
		Socket s = socket;
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			Head head = readHead(in);
			if (head == null) {
				return;
			}
			String url = head.target;
			if (head.method.equals("CONNECT")) {
				out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(ISO_8859_1));
				out.flush();
				byte[] early = in.readNBytes(in.available());
				s = tls.createSocket(s, new ByteArrayInputStream(early), true);
				in = new BufferedInputStream(s.getInputStream());
				out = s.getOutputStream();
				head = readHead(in);
				if (head == null) {
					return;
				}
				url = "https://" + head.headers.get("host") + head.target;
			} else if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + head.headers.get("host") + url;
			}
			byte[] body = readBody(in, out, head);
			synchronized (log) {
				log.write(head.method + " " + url + params(head, body) + "\n");
				log.flush();
			}
			answer(out, url);
		} catch (Exception e) {
			System.err.println("backend: " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// already gone
			}
		}
	}

	private static void answer(OutputStream out, String url) throws IOException {
		String path = url.replaceFirst("^[A-Za-z]+://[^/?]*", "");
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		String rel = URLDecoder.decode(path.replace("+", "%2B"), UTF_8).replaceFirst("^/", "");
		if (!rel.substring(rel.lastIndexOf('/') + 1).contains(".")) {
			rel += ".json";
		}
		Path file = root.resolve(rel).normalize();
		boolean found = file.startsWith(root) && Files.isRegularFile(file);
		byte[] data = found ? Files.readAllBytes(file) : ("not found: " + path + "\n").getBytes(UTF_8);
		String head = "HTTP/1.1 " + (found ? "200 OK" : "404 Not Found")
				+ "\r\nContent-Type: " + (found ? type(file.getFileName().toString()) : "text/plain;charset=UTF-8")
				+ "\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(ISO_8859_1));
		out.write(data);
		out.flush();
	}

	private static String type(String name) {
		switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)) {
		case "json": return "application/json;charset=UTF-8";
		case "png": return "image/png";
		case "jpg": case "jpeg": return "image/jpeg";
		case "gif": return "image/gif";
		case "html": return "text/html;charset=UTF-8";
		case "txt": return "text/plain;charset=UTF-8";
		default: return "application/octet-stream";
		}
	}

	/** The request line and headers, or null when the connection ends first. */
	private static Head readHead(InputStream in) throws IOException {
		String line = readLine(in);
		if (line == null || line.isEmpty()) {
			return null;
		}
		Head head = new Head();
		head.method = line.substring(0, line.indexOf(' '));
		// the whole target, between the method and the version, even where it holds a space
		head.target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
		while ((line = readLine(in)) != null && !line.isEmpty()) {
			int colon = line.indexOf(':');
			head.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
		}
		return head;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != '\n') {
			if (b < 0) {
				return line.size() == 0 ? null : line.toString(UTF_8);
			}
			line.write(b);
		}
		return line.toString(UTF_8).replaceFirst("\r$", "");
	}

	/** The body, by chunks or by Content-Length; answers Expect: 100-continue first. */
	private static byte[] readBody(InputStream in, OutputStream out, Head head) throws IOException {
		if ("100-continue".equalsIgnoreCase(head.headers.get("expect"))) {
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(ISO_8859_1));
			out.flush();
		}
		if (head.headers.getOrDefault("transfer-encoding", "").toLowerCase(Locale.ROOT).contains("chunked")) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			int n;
			while ((n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
				body.write(in.readNBytes(n));
				readLine(in);
			}
			String trailer;
			while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
				// trailers are not used
			}
			return body.toByteArray();
		}
		String length = head.headers.get("content-length");
		return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
	}

	/** The body's parameters for the log: " name=value" each. */
	private static String params(Head head, byte[] body) {
		String type = head.headers.getOrDefault("content-type", "");
		StringBuilder sb = new StringBuilder();
		if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			byte[] delim = ("\r\n--" + (m.find() ? m.group(1) : "")).getBytes(ISO_8859_1);
			byte[] b = new byte[body.length + 2];
			b[0] = '\r';
			b[1] = '\n';
			System.arraycopy(body, 0, b, 2, body.length);
			int at = indexOf(b, delim, 0);
			while (at >= 0 && at + delim.length + 2 <= b.length && b[at + delim.length] != '-') {
				int start = at + delim.length + 2;
				int next = indexOf(b, delim, start);
				int data = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), start) + 4;
				if (next < 0 || data < 4 || data > next) {
					break;
				}
				String headers = new String(b, start, data - start, UTF_8);
				String file = attribute(headers, "filename");
				sb.append(' ').append(attribute(headers, "name")).append('=').append(file == null
						? new String(b, data, next - data, UTF_8) : "<" + file + ", " + (next - data) + " bytes>");
				at = next;
			}
		} else if (type.isEmpty() || type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
			for (String pair : new String(body, ISO_8859_1).split("&")) {
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					sb.append(' ').append(decode(eq < 0 ? pair : pair.substring(0, eq)))
							.append('=').append(eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
		} else if (body.length > 0) {
			sb.append(" <").append(body.length).append(" bytes of ").append(type).append('>');
		}
		return sb.toString().replace("\r", "\\r").replace("\n", "\\n");
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, UTF_8);
	}

	private static String attribute(String headers, String name) {
		Matcher m = Pattern.compile(";\\s*" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer:
		for (int i = from; i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (b[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}

package net.brarofen.lib.tantora.engine.core;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Small HTTP client that keeps its session cookie. */
public class Net {
	public static final String GAME_URL = "http://localhost:18080/game/";
	private String cookie;

	public String get(String url) throws IOException {
		return new String(request(url, null), "UTF-8");
	}

	public byte[] getBytes(String url) throws IOException {
		return request(url, null);
	}

	// Posts key, value, key, value... as a form
	public String post(String url, String... keysAndValues) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			if (i > 0) form.append('&');
			form.append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
				.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		return new String(request(url, form.toString().getBytes("UTF-8")), "UTF-8");
	}

	// GET when body is null, else a form POST
	private byte[] request(String url, byte[] body) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(5000);
		con.setReadTimeout(5000);
		if (cookie != null) con.setRequestProperty("Cookie", cookie);
		if (body != null) {
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(body);
			}
		}
		int code = con.getResponseCode();
		String setCookie = con.getHeaderField("Set-Cookie");
		if (setCookie != null) cookie = setCookie.split(";")[0];
		if (code != 200) throw new IOException(String.valueOf(code));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = con.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}
}

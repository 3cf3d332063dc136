// Part of the stand-in for the app's web service (WebServiceStub): reads the body of a POST, as
// the app's OnlineRequest sends it, into text fields and uploaded files. Form bodies are
// application/x-www-form-urlencoded or multipart/form-data (parts with a filename are files, the
// others UTF-8 text).
package com.ixrotra.lys.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class FormRequest {

	/** An uploaded file: the name the client gave and its bytes. */
	static final class Upload {
		final String fileName;
		final byte[] content;

		Upload(String fileName, byte[] content) {
			this.fileName = fileName;
			this.content = content;
		}
	}

	final Map<String, String> fields = new HashMap<>();
	final Map<String, Upload> files = new HashMap<>();

	/** The text field, or "" when the request has none. */
	String get(String name) {
		String value = fields.get(name);
		return value == null ? "" : value;
	}

	boolean has(String name) {
		return fields.containsKey(name);
	}

	static FormRequest read(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
		FormRequest form = new FormRequest();
		if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
			form.readMultipart(body, parameter(type, "boundary"));
		else
			form.readUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), charset(type));
		return form;
	}

	/** name=value pairs joined by "&"; a name without "=" has an empty value. */
	private void readUrlEncoded(String body, Charset charset) {
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int equals = pair.indexOf('=');
			String name = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			fields.put(decode(name, charset), decode(value, charset));
		}
	}

	/**
	 * "+" is a space and %XX a byte. Without a named charset the bytes are read as UTF-8 when they
	 * are valid UTF-8, else as ISO-8859-1.
	 */
	private static String decode(String text, Charset charset) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '%' && i + 2 < text.length()) {
				bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				bytes.write(c == '+' ? ' ' : c);
			}
		}
		if (charset != null)
			return new String(bytes.toByteArray(), charset);
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes.toByteArray())).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
		}
	}

	/**
	 * Each part starts after a "--boundary" line and ends before the CRLF of the next one; its
	 * headers end at the first empty line. The last delimiter is followed by "--".
	 */
	private void readMultipart(byte[] body, String boundary) {
		if (boundary == null)
			return;
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int position = indexOf(body, delimiter, 0);
		while (position >= 0) {
			int start = position + delimiter.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-'))
				break;
			start += 2; // CRLF after the delimiter
			int end = indexOf(body, nextDelimiter, start);
			if (end < 0)
				break;
			readPart(Arrays.copyOfRange(body, start, end));
			position = end + 2;
		}
	}

	private void readPart(byte[] part) {
		int headersEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
		if (headersEnd < 0)
			return;
		String name = null;
		String fileName = null;
		Charset charset = StandardCharsets.UTF_8;
		for (String header : new String(part, 0, headersEnd, StandardCharsets.UTF_8).split("\r\n")) {
			String lower = header.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				name = parameter(header, "name");
				fileName = parameter(header, "filename");
			} else if (lower.startsWith("content-type:") && parameter(header, "charset") != null) {
				charset = Charset.forName(parameter(header, "charset"));
			}
		}
		if (name == null)
			return;
		byte[] content = Arrays.copyOfRange(part, headersEnd + 4, part.length);
		if (fileName != null)
			files.put(name, new Upload(fileName, content));
		else
			fields.put(name, new String(content, charset));
	}

	/** The value of a "; key=value" or "; key=\"value\"" parameter of a header, or null. */
	private static String parameter(String header, String key) {
		for (String piece : header.split(";")) {
			String p = piece.trim();
			if (p.toLowerCase().startsWith(key + "=")) {
				String value = p.substring(key.length() + 1).trim();
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
					value = value.substring(1, value.length() - 1);
				return value;
			}
		}
		return null;
	}

	/** The charset the Content-Type names, or null. */
	private static Charset charset(String contentType) {
		String name = contentType == null ? null : parameter(contentType, "charset");
		return name == null ? null : Charset.forName(name);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}
}

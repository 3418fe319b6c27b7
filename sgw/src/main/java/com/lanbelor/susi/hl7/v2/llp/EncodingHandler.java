package com.lanbelor.susi.hl7.v2.llp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Decodes/encodes a message that uses more than one character set (MSH-18 repetitions) with an
 * alternate character set handling scheme (MSH-20):
 * "ISO 2022-1994": the sets are switched by ISO 2022 escape sequences (ESC ...) in the data;
 * "2.3": the sets are switched by HL7 escape sequences (\Cxxyy\ single byte, \Mxxyyzz\ multi byte),
 * whose hex digits are the bytes of the ISO 2022 escape sequence.
 * The Japanese sets (JIS X 0201/0208) are handled by the ISO-2022-JP charset; for other sets the
 * first charset is used.
 */
public class EncodingHandler {

	private static final byte ESC = 0x1b;

	private static boolean japanese(List<String> javaCharsets) {
		for (String c : javaCharsets)
			if (c != null && c.toUpperCase().contains("JIS"))
				return true;
		return false;
	}

	private static boolean hl7Scheme(String scheme) {
		return scheme != null && scheme.trim().startsWith("2.");
	}

	public static String decode(byte[] data, List<String> javaCharsets, byte escapeChar, String scheme) throws IOException {
		if (!japanese(javaCharsets))
			return Charset.forName(javaCharsets.get(0)).newDecoder().decode(ByteBuffer.wrap(data)).toString();
		if (hl7Scheme(scheme))
			data = hl7EscapesToIso2022(data, escapeChar);
		return Charset.forName("ISO-2022-JP").newDecoder().decode(ByteBuffer.wrap(data)).toString();
	}

	public static byte[] encode(String msg, List<String> javaCharsets, String scheme) throws Exception {
		if (!japanese(javaCharsets))
			return msg.getBytes(javaCharsets.get(0));
		byte[] data = msg.getBytes("ISO-2022-JP");
		if (hl7Scheme(scheme))
			data = iso2022ToHl7Escapes(data, (byte) msg.charAt(6));
		return data;
	}

	/** \C2842\ -> ESC ( B, \M2442\ -> ESC $ B */
	private static byte[] hl7EscapesToIso2022(byte[] data, byte escapeChar) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		for (int i = 0; i < data.length; i++) {
			if (data[i] == escapeChar && i + 1 < data.length && (data[i + 1] == 'C' || data[i + 1] == 'M')) {
				int end = i + 2;
				while (end < data.length && data[end] != escapeChar)
					end++;
				String hex = new String(data, i + 2, end - i - 2);
				if (end < data.length && hex.length() % 2 == 0 && hex.matches("[0-9A-Fa-f]+")) {
					out.write(ESC);
					for (int k = 0; k < hex.length(); k += 2)
						out.write(Integer.parseInt(hex.substring(k, k + 2), 16));
					i = end;
					continue;
				}
			}
			out.write(data[i]);
		}
		return out.toByteArray();
	}

	/** ESC ( B -> \C2842\, ESC $ B -> \M2442\ */
	private static byte[] iso2022ToHl7Escapes(byte[] data, byte escapeChar) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 16);
		for (int i = 0; i < data.length; i++) {
			if (data[i] != ESC) {
				out.write(data[i]);
				continue;
			}
			// ESC then intermediate bytes (0x20-0x2F) then one final byte
			int end = i + 1;
			while (end < data.length && data[end] >= 0x20 && data[end] <= 0x2f)
				end++;
			boolean multi = i + 1 < data.length && data[i + 1] == '$';
			StringBuilder sb = new StringBuilder();
			sb.append((char) escapeChar).append(multi ? 'M' : 'C');
			for (int k = i + 1; k <= end && k < data.length; k++)
				sb.append(String.format("%02X", data[k]));
			sb.append((char) escapeChar);
			byte[] esc = sb.toString().getBytes();
			out.write(esc, 0, esc.length);
			i = end;
		}
		return out.toByteArray();
	}
}

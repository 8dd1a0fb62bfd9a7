/*
 * Static helpers that convert between strings and bytes in ASCII and UTF-8. The encoders and
 * decodeAscii wrap the checked UnsupportedEncodingException in a RuntimeException. decodeUtf8 uses
 * a decoder whose malformed and unmappable policy comes from the shared errorAction field, and it
 * reports failures as the Java-WebSocket InvalidDataException.
 */
package net.alvotec;

import org.java_websocket.exceptions.InvalidDataException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public class TextCodec {
	public static byte[] encodeAscii(String str) {

		try {
			return str.getBytes("ASCII");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String decodeAscii(byte[] b, int offset,
			int length) {
		try {
			return new String(b, offset, length, "ASCII");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * @throws InvalidDataException
	 */
	public static String decodeUtf8(ByteBuffer buf) throws InvalidDataException 
	{
		CharsetDecoder utf8_decoder;
		Charset utf8 = Charset.forName("UTF8");
		utf8_decoder = utf8.newDecoder();
		utf8_decoder.onMalformedInput(errorAction);
		utf8_decoder.onUnmappableCharacter(errorAction);
		String utf8text;
		try {
			// mark and reset restore the buffer position after a successful decode, so the caller
			// can read the same bytes again; on failure the reset is skipped and the position is
			// not restored.
			buf.mark();
			utf8text = utf8_decoder.decode(buf).toString();
			buf.reset();
			return utf8text;
		} catch (CharacterCodingException e) {
			// Decoding failures surface as InvalidDataException carrying code 1007.
			throw new InvalidDataException(1007, e);
		}
	}

	public static byte[] encodeUtf8(String args) {
		try {
			return args.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static CodingErrorAction errorAction = CodingErrorAction.REPORT;

}

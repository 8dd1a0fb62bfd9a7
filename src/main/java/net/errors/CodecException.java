package net.errors;

/**
 * Thrown by TextCodec when bytes cannot be decoded; carries the close code of the failure (1007
 * for text that is not valid UTF-8).
 */
public class CodecException extends Exception {
	public final int code;

	public CodecException(int code, Throwable cause) {
		super(cause);
		this.code = code;
	}
}

package net.selrelio;

/**
 * common interface name : optional body
 */
public interface Headers2 {
	/**
	 * Implementations decide name matching; HeaderMap compares names case-insensitively.
	 */
	boolean containsHeader(String name);
	String getHeader(String name);

	/**
	 *
	 * @return byte array
	 */
	byte[] getBody();
}

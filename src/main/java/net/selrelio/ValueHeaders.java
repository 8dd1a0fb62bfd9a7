package net.selrelio;

/**
 * Common interface name|value : optional body| optional paired value
 */
public interface ValueHeaders extends Headers2 {
	/**
	 * Value paired with the headers; WildcardHeaders returns its wildcard field.
	 */
	public String getValue();
}

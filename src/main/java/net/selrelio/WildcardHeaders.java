/*
 * Header map whose getValue returns the wildcard field, "*" unless reassigned.
 */
package net.selrelio;

public class WildcardHeaders extends HeaderMap implements HeaderSet, ValueHeaders {
	@Override
	public String getValue() {
		return wildcard;
	}

	public String wildcard = "*";
}

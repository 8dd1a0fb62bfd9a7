/*
 * Case-insensitive header map that also exposes a settable cookie string through getCookie.
 */
package net.selrelio;

public class CookieHeaders extends HeaderMap implements HeaderSet, CookieSource {
	@Override
	public String getCookie() {
		return this.cookie;
	}

	public String cookie;
}

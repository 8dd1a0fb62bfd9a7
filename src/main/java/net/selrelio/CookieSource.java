package net.selrelio;

/**
 * common interface : headers with a cookie value
 */
public interface CookieSource extends Headers2 {
	/**
	 * Cookie carried beside the headers; CookieHeaders returns null until assigned.
	 */
	String getCookie();
}

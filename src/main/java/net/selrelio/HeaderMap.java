/*
 * Stores headers in a TreeMap ordered by String.CASE_INSENSITIVE_ORDER, so lookups ignore case and
 * a put under different casing replaces the earlier entry.
 */
package net.selrelio;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Basic HeaderSet implementation
 *
 * Case Independent
 *
 */
public class HeaderMap implements HeaderSet {

	public HeaderMap() {}

	public TreeMap<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	@Override
	public boolean containsHeader(String name) {
		return headers.containsKey(name);
	}

	@Override
	public String getHeader(String name) {
		// A missing header reads as an empty string, not null.
		String value = headers.get(name);
		if (value == null) value = "";
		return value;
	}

	@Override
	public byte[] getBody() {
		return body;
	}

	public Iterator<String> headerNames () {
		return Collections.unmodifiableSet(headers.keySet()).iterator();

	}

	public byte[] body;
}

/*
 * Immutable holder for an HTTP status code, a header list, a content length and a body stream. The
 * two-argument constructor builds a response with no body: its length is -1 and its stream is
 * null.
 */
package app.network;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public final class NetworkResponse {

	private final int statusCode;
	private final List headers;
	private final int contentLength;
	private final InputStream data;

	public NetworkResponse(int statusCode, List headers) {
		this(statusCode, headers, -1, null);
	}

	public NetworkResponse(int statusCode, List headers, int contentLength, InputStream data) {
		this.statusCode = statusCode;
		this.headers = headers;
		this.contentLength = contentLength;
		this.data = data;
	}

	public final InputStream getData() {
		return this.data;
	}

	public final int getContentLength() {
		return this.contentLength;
	}

	public final List getHeaders() {
		// Wraps the stored list in a read-only view, so later changes to the caller's list still
		// show through. Null headers make this call throw.
		return Collections.unmodifiableList(this.headers);
	}

	public final int getStatusCode() {
		return this.statusCode;
	}
}

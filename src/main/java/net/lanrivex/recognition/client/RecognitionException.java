/*
 * Unchecked exception carrying an HTTP status and an optional map of reply details keyed by HEADER
 * and BODY.
 */
package net.lanrivex.recognition.client;

import java.util.Map;

import org.springframework.http.HttpStatus;

public class RecognitionException extends RuntimeException {
	public static final String HEADER = "HEADER";
	public static final String BODY = "BODY";
	private HttpStatus status = null;
	private Map<String, String> properties = null;

	/**
	 * Used for local failures; status defaults to BAD_REQUEST and properties stay null.
	 */
	public RecognitionException(String message) {
		super(message);
		status = HttpStatus.BAD_REQUEST;
	}

	public RecognitionException(String message, HttpStatus status, Map<String, String> props) {
		super(message);
		this.status = status;
		this.properties = props;
	}

	public void setProperties(Map<String, String> props) {
		this.properties = props;
	}

	/**
	 * Null unless set through the three-argument constructor or the setter.
	 */
	public Map<String, String> getProperties() {
		return properties;
	}

	public HttpStatus getStatus() {
		return status;
	}

	public void setStatus(HttpStatus status) {
		this.status = status;
	}
}

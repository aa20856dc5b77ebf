/*
 * Bean wrapping a string-to-string map of values; its toString is built by reflection over its
 * fields.
 */
package net.lanrivex.recognition.client.domain;

import java.util.Map;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

public class ReadResponse {
	/**
	 * Null until setValues is called.
	 */
	private Map<String, String> values;

	public Map<String, String> getValues() {
		return values;
	}

	public void setValues(Map<String, String> values) {
		this.values = values;
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this);
	}
}

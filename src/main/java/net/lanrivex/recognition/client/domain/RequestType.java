/*
 * Request kinds, each carrying the label string returned by getLabel.
 */
package net.lanrivex.recognition.client.domain;

public enum RequestType {
	READ("read");

	private String label;

	private RequestType(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}

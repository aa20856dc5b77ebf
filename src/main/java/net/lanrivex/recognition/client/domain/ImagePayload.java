/*
 * Mutable bean pairing an encoded image string with a type name, exposed only through getters and
 * setters.
 */
package net.lanrivex.recognition.client.domain;

public class ImagePayload {
	private String encodedImage;
	private String type;

	public String getEncodedImage() {
		return encodedImage;
	}

	public void setEncodedImage(String encodedImage) {
		this.encodedImage = encodedImage;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}

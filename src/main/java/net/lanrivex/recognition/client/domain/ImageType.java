/*
 * Image formats a caller can declare; ImageRecognizer sends the constant's name as the type.
 */
package net.lanrivex.recognition.client.domain;

public enum ImageType {
	JPEG,
	JPEG_GREYSCALE,
	PNG,
	TIFF,
	TIFF_GREYSCALE;
}

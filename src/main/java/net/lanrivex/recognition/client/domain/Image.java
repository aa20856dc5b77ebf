/*
 * Holds an encoded image's raw bytes, its declared type and its pixel dimensions, read once when
 * built from bytes or a Base64 string. Base64 conversion for requests, pixel extraction and JPEG
 * saving are handed to helper classes; equality, hash and text form compare every field by
 * reflection.
 */
package net.lanrivex.recognition.client.domain;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import net.lanrivex.recognition.client.util.Base64;
import net.lanrivex.recognition.client.util.ImageUtil;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;

public class Image {
	byte[] image;
	ImageType type;
	int width;
	int height;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Decodes the stored bytes again on every call before handing the picture to ImageUtil.
	 */
	public byte[] getPureImageData() throws IOException {
		InputStream in = new ByteArrayInputStream(image);
		BufferedImage bImageFromConvert = ImageIO.read(in);
		return ImageUtil.getPureImageData(bImageFromConvert);
	}

	public void saveImageInJPEG() throws IOException {
		ImageUtil.saveImageInJPEG(image);
	}

	/**
	 * Leaves the bytes and type null and both dimensions zero.
	 */
	public Image() {

	}

	/**
	 * Width and height are decoded here with ImageIO, so the bytes must be in a format ImageIO can
	 * read.
	 */
	public Image(ImageType type, byte[] imageBytes) throws IOException {
		image = imageBytes;
		this.type = type;
		setHeightAndWidth();
	}

	private void setHeightAndWidth() throws IOException {
		InputStream in = new ByteArrayInputStream(image);
		BufferedImage bi = ImageIO.read(in);
		width = bi.getWidth();
		height = bi.getHeight();
	}

	public Image(ImageType type, String image) throws IOException {
		this.image = decodeString(image);
		this.type = type;
		setHeightAndWidth();
	}

	public String getEncodedImage() {
		return encodeBytes(image);
	}

	public ImageType getType() {
		return type;
	}

	public byte[] getImage() {
		return image;
	}

	private String encodeBytes(byte[] imageBytes) {
		return Base64.encode(imageBytes);
	}

	private byte[] decodeString(String encoded) {
		return Base64.decode(encoded);
	}

	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this);
	}
}

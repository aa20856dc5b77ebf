/*
 * Static wrappers over the JDK's basic Base64 codec; decode throws IllegalArgumentException on
 * invalid input.
 */
package net.lanrivex.recognition.client.util;

public class Base64 {

	public static String encode(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	public static byte[] decode(String encoded) {
		return java.util.Base64.getDecoder().decode(encoded);
	}
}

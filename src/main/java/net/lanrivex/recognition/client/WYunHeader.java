/*
 * Custom HTTP header names under which both clients send credentials, metadata and protocol
 * version.
 */
package net.lanrivex.recognition.client;

public class WYunHeader {
	public static final String PROTOCOL_VERSION = "x_protocolversion";
	public static final String METADATA = "x_meta";
	public static final String USER = "wyun_user";
	public static final String PASSWORD = "wyun_password";
}

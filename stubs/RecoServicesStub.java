// A stand-in for the remote RecoServices image-recognition web service, for the tests and the README's example.
// It does no recognition: it checks the wyun_user and wyun_password headers, reads the posted picture
// and answers with what it computes from the request (label, directory, type, width and height).
// Start it with: java stubs/RecoServicesStub.java [port] [user] [password]
package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class RecoServicesStub implements HttpHandler {
	private static final String IMAGE_PATH = "/RecoServices/image/";
	private String user;
	private String password;

	public RecoServicesStub(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public static HttpServer start(int port, String user, String password) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(IMAGE_PATH, new RecoServicesStub(user, password));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port, args.length > 1 ? args[1] : "user", args.length > 2 ? args[2] : "password");
		System.out.println("RecoServices stand-in on http://127.0.0.1:" + port);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!user.equals(exchange.getRequestHeaders().getFirst("wyun_user"))
				|| !password.equals(exchange.getRequestHeaders().getFirst("wyun_password"))) {
			answer(exchange, 403, "text/plain", "Wrong user or password");
			return;
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		BufferedImage picture = null;
		try {
			picture = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(field(body, "encodedImage"))));
		} catch (IllegalArgumentException e) {
			// not Base64: answered below as not an image
		}
		if (picture == null) {
			answer(exchange, 400, "text/plain", "Not an image");
			return;
		}
		Map<String, String> values = new LinkedHashMap<String, String>();
		String[] path = exchange.getRequestURI().getPath().substring(IMAGE_PATH.length()).split("/");
		if (path.length == 2) {
			values.put("label", path[0]);
			values.put("directory", path[1]);
		}
		values.put("type", field(body, "type"));
		values.put("width", String.valueOf(picture.getWidth()));
		values.put("height", String.valueOf(picture.getHeight()));
		String json = toJson(values);
		answer(exchange, 200, "application/json", path.length == 2 ? "{\"values\":" + json + "}" : json);
	}

	// the value of a string field of the flat JSON request body, or "" when it is missing
	private static String field(String json, String name) {
		Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return matcher.find() ? matcher.group(1).replace("\\/", "/") : "";
	}

	private static String toJson(Map<String, String> values) {
		StringBuilder builder = new StringBuilder("{");
		for (Map.Entry<String, String> entry : values.entrySet()) {
			builder.append(builder.length() > 1 ? "," : "");
			builder.append('"').append(entry.getKey()).append("\":\"").append(entry.getValue()).append('"');
		}
		return builder.append("}").toString();
	}

	private static void answer(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}

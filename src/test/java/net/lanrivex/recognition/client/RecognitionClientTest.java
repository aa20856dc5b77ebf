/*
 * Tests ImageRecognizer and ImageTagger against a local RecoServicesStub started once for the
 * class, then checks Image conversions and saving. All tests share the static server and its host
 * URL, so startService must run before any test.
 */
package net.lanrivex.recognition.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import net.lanrivex.recognition.client.domain.Image;
import net.lanrivex.recognition.client.domain.ImageType;
import net.lanrivex.recognition.client.domain.RequestType;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestClientException;

import stubs.RecoServicesStub;

import com.sun.net.httpserver.HttpServer;

public class RecognitionClientTest {
	private static HttpServer service;
	private static String host;

	@BeforeClass
	public static void startService() throws IOException {
		// Port 0 lets the system pick a free port; the credentials must match what the clients
		// send, or the stub answers 403.
		service = RecoServicesStub.start(0, "user", "secret");
		// The base URL is built from the port actually bound.
		host = "http://127.0.0.1:" + service.getAddress().getPort();
	}

	@AfterClass
	public static void stopService() {
		service.stop(0);
	}

	// a 20 x 10 colour PNG, black but for a white pixel at (1, 0)
	private static byte[] picture() throws IOException {
		// Pixels of a new TYPE_INT_RGB image start black.
		BufferedImage bi = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		// With 20 pixels per row, (1, 0) is row-major index 0*20+1 = 1.
		bi.setRGB(1, 0, Color.WHITE.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(bi, "png", out);
		return out.toByteArray();
	}

	@Test
	public void recognizerReturnsTheValuesComputedFromThePicture() throws IOException {
		// The stub derives label "read" from RequestType.READ and directory "faces" from the third
		// argument, and reads width 20 and height 10 from the decoded picture.
		Map<String, String> values = new ImageRecognizer(host, "user", "secret")
				.readImage(new Image(ImageType.PNG, picture()), RequestType.READ, "faces");
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("label", "read");
		expected.put("directory", "faces");
		expected.put("type", "PNG");
		expected.put("width", "20");
		expected.put("height", "10");
		assertEquals(expected, values);
		try {
			// The two-argument constructor uses the default host; with READ and "faces" the path
			// becomes /RecoServices/image/read/faces.
			new ImageRecognizer("user", "secret").readImage(new Image(ImageType.PNG, picture()), RequestType.READ, "faces");
			fail();
		} catch (RestClientException e) {
			// the default host is a placeholder; the credentials must go to it over HTTPS
			assertTrue(e.getMessage().contains("https://api.example/RecoServices/image/read/faces"));
		}
	}

	@Test
	public void taggerReturnsTheServiceBody() throws IOException {
		String body = new ImageTagger(host, "user", "secret").readImage(new Image(ImageType.PNG, picture()));
		// There is no label, directory or "values" wrapper, which the stub adds only for a
		// two-segment path.
		assertEquals("{\"type\":\"PNG\",\"width\":\"20\",\"height\":\"10\"}", body);
	}

	@Test
	public void refusalsAndBadHostsSurfaceAsRecognitionExceptions() throws IOException {
		Image image = new Image(ImageType.PNG, picture());
		try {
			// With a wrong password, the stub refuses the request before it reads the body.
			new ImageRecognizer(host, "user", "wrong").readImage(image, RequestType.READ, "faces");
			fail();
		} catch (RecognitionException e) {
			assertRefused(e);
		}
		try {
			new ImageTagger(host, "user", "wrong").readImage(image);
			fail();
		} catch (RecognitionException e) {
			assertRefused(e);
		}
		try {
			// A host containing a space cannot form a valid URL, yet the exception is expected to
			// report BAD_REQUEST.
			new ImageRecognizer("http://not a host", "user", "secret").readImage(image, RequestType.READ, "faces");
			fail();
		} catch (RecognitionException e) {
			assertEquals(HttpStatus.BAD_REQUEST, e.getStatus());
		}
	}

	/**
	 * Checks the stub's 403 status and its plain-text body, and that the recorded header text
	 * names the content type.
	 */
	private static void assertRefused(RecognitionException e) {
		assertEquals(HttpStatus.FORBIDDEN, e.getStatus());
		assertEquals("Wrong user or password", e.getProperties().get(RecognitionException.BODY));
		assertTrue(e.getProperties().get(RecognitionException.HEADER).contains("text/plain"));
	}

	@Test
	public void imageFromBytesEqualsImageFromTheirBase64() throws IOException {
		byte[] bytes = picture();
		String encoded = java.util.Base64.getEncoder().encodeToString(bytes);
		Image fromBytes = new Image(ImageType.PNG, bytes);
		Image fromText = new Image(ImageType.PNG, encoded);
		// Equality must not depend on whether the Image was built from raw bytes or from their
		// Base64 text, and dimensions must decode from the text.
		assertEquals(fromBytes, fromText);
		assertEquals(20, fromText.getWidth());
		assertEquals(10, fromText.getHeight());
		assertEquals(encoded, fromBytes.getEncodedImage());
	}

	@Test
	public void pureImageDataIsOneGreyBytePerPixel() throws IOException {
		byte[] grey = new Image(ImageType.PNG, picture()).getPureImageData();
		// 20 × 10 = 200 bytes; index 0 is a black pixel (0) and index 1 the white one (255, stored
		// as byte -1).
		assertEquals(200, grey.length);
		assertEquals(0, grey[0]);
		assertEquals((byte) 255, grey[1]);
	}

	@Test
	public void savingWritesAPngIntoTheImagesFolder() throws IOException {
		// mkdirs ensures list() does not return null; the names taken before saving let the new
		// file be found.
		File folder = new File("/opt/wms/images/");
		folder.mkdirs();
		Set<String> before = new HashSet<String>(Arrays.asList(folder.list()));
		// The test looks for a new file ending in .png, whatever the method name says.
		new Image(ImageType.PNG, picture()).saveImageInJPEG();
		for (File file : folder.listFiles()) {
			if (!before.contains(file.getName()) && file.getName().endsWith(".png")) {
				BufferedImage saved = ImageIO.read(file);
				assertEquals(20, saved.getWidth());
				assertEquals(10, saved.getHeight());
				// Only the first new PNG is checked and removed.
				file.delete();
				return;
			}
		}
		fail("no PNG saved");
	}
}

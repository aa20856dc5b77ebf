/*
 * Posts one image to the fixed "ql" endpoint of a recognition service and returns the raw response
 * body as text. readImage builds the URI from the host alone, then injectImage sends the Base64
 * image as JSON with the same credential headers as ImageRecognizer and reads the reply as a
 * String, leaving any parsing to the caller. Error replies become RecognitionException through
 * CustomResponseHandler, and other non-200 statuses through the check after the call.
 */
package net.lanrivex.recognition.client;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import net.lanrivex.recognition.client.domain.Image;
import net.lanrivex.recognition.client.domain.ImagePayload;

import org.apache.commons.io.IOUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

public class ImageTagger {
	private static final String ACCEPT = "accept";
	private static final String APPLICATION_JSON = "application/json";
	private static final String CONTENT_TYPE = "content-type";
	public static final String RECO_SERVICES = "RecoServices";
	private static final String IMAGE = "image";

	private static final String DEFAULT_HOST = "http://localhost:8080";
	private String hostUrl;
	private String userName;
	private String password;
	private static final String URL_DELIM = "/";

	public ImageTagger(String hostUrl, String userName, String password) {
		this.hostUrl = hostUrl;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Targets a service on the local machine at port 8080.
	 */
	public ImageTagger(String userName, String password) {
		this.hostUrl = DEFAULT_HOST;
		this.userName = userName;
		this.password = password;
	}

	public String readImage(Image image) {
		URI requestUri = createURI();
		return injectImage(image, requestUri);
	}

	private URI createURI() {
		StringBuilder builder = new StringBuilder(hostUrl);
		builder.append(URL_DELIM).append(RECO_SERVICES);
		builder.append(URL_DELIM).append(IMAGE);
		builder.append(URL_DELIM).append("ql");
		String requestString = builder.toString();
		try {
			return new URI(requestString);
		} catch (URISyntaxException e) {
			throw new RecognitionException("Unable to validate host URI: " + requestString);
		}
	}

	private String injectImage(Image image, URI request) {
		RestTemplate template = new RestTemplate();
		// Set before posting so 4xx and 5xx replies raise RecognitionException from handleError
		// rather than Spring's own exceptions.
		template.setErrorHandler(new CustomResponseHandler());
		ImagePayload payload = new ImagePayload();
		payload.setEncodedImage(image.getEncodedImage());
		payload.setType(image.getType().toString());

		HttpHeaders headers = new HttpHeaders();
		// The metadata header is sent empty and the protocol version is fixed at "1".
		headers.set(WYunHeader.METADATA, "");
		headers.set(CONTENT_TYPE, APPLICATION_JSON);
		headers.set(ACCEPT, APPLICATION_JSON);
		headers.set(WYunHeader.PASSWORD, password);
		headers.set(WYunHeader.USER, userName);
		headers.set(WYunHeader.PROTOCOL_VERSION, "1");
		HttpEntity<ImagePayload> entity = new HttpEntity<ImagePayload>(payload, headers);
		System.out.println(request);
		// The reply is read as a plain String, so no response model is needed.
		ResponseEntity<String> response = template.postForEntity(request, entity, String.class);
		// Only statuses the default handler passes reach this check; any of them other than 200
		// still throws, with the raw body when one exists.
		if (HttpStatus.OK != response.getStatusCode()) {
			Map<String, String> props = new HashMap<String, String>();
			if (response.hasBody()) {
				props.put(RecognitionException.BODY, response.getBody());
			}
			props.put(RecognitionException.HEADER, response.getHeaders().toString());
			throw new RecognitionException("Unable to read image.",
					response.getStatusCode(), props);
		}
		return response.getBody();
	}

	private static class CustomResponseHandler implements ResponseErrorHandler {
		private ResponseErrorHandler errorHandler;

		public CustomResponseHandler() {
			errorHandler = new DefaultResponseErrorHandler();
		}

		@Override
		public boolean hasError(ClientHttpResponse response) throws IOException {
			return errorHandler.hasError(response);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @throws RecognitionException
		 *             always
		 */
		@Override
		public void handleError(ClientHttpResponse response) throws IOException {
			// Reads the full error body into memory; it becomes both the exception message and the
			// BODY property.
			String theBody = IOUtils.toString(response.getBody());
			Map<String, String> props = new HashMap<String, String>();
			props.put(RecognitionException.BODY, theBody);
			props.put(RecognitionException.HEADER, response.getHeaders().toString());

			HttpStatus status = response.getStatusCode();
			throw new RecognitionException(theBody, status, props);
		}
	}
}

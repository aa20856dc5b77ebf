/*
 * Sends one image to a recognition service over HTTP and returns the name/value map the service
 * reads from it. readImage builds the endpoint URI from the host and the caller's request type and
 * directory, then injectImage posts the Base64 image as JSON with credential headers through a
 * fresh RestTemplate and unwraps the ReadResponse. Every failure surfaces as RecognitionException:
 * a malformed URI with BAD_REQUEST, an error status through CustomResponseHandler with the raw
 * body, and any other non-200 status with the parsed body and headers. The only state is the host
 * and credentials fixed at construction.
 */
package net.lanrivex.recognition.client;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanrivex.recognition.client.domain.Image;
import net.lanrivex.recognition.client.domain.ImagePayload;
import net.lanrivex.recognition.client.domain.ReadResponse;
import net.lanrivex.recognition.client.domain.RequestType;

import org.apache.commons.io.IOUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

public class ImageRecognizer {
	private static final String ACCEPT = "accept";
	private static final String APPLICATION_JSON = "application/json";
	private static final String CONTENT_TYPE = "content-type";
	public static final String RECO_SERVICES = "RecoServices";
	private static final String IMAGE = "image";

	private static final String DEFAULT_HOST = "https://api.example";
	private String hostUrl;
	private String userName;
	private String password;
	private static final String URL_DELIM = "/";

	/**
	 * Credentials are kept as given and sent as plain header values on every request.
	 */
	public ImageRecognizer(String hostUrl, String userName, String password) {
		this.hostUrl = hostUrl;
		this.userName = userName;
		this.password = password;
	}

	public ImageRecognizer(String userName, String password) {
		this.hostUrl = DEFAULT_HOST;
		this.userName = userName;
		this.password = password;
	}

	public Map<String, String> readImage(Image image, RequestType requestType, String directoryType) {
		URI requestUri = createURI(requestType, directoryType);
		return injectImage(image, requestUri);
	}

	private URI createURI(RequestType requestType, String directoryType) {
		StringBuilder builder = new StringBuilder(hostUrl);
		builder.append(URL_DELIM).append(RECO_SERVICES);
		builder.append(URL_DELIM).append(IMAGE);
		builder.append(URL_DELIM).append(requestType.getLabel());
		builder.append(URL_DELIM).append(directoryType);

		String requestString = builder.toString();
		try {
			return new URI(requestString);
		} catch (URISyntaxException e) {
			throw new RecognitionException("Unable to validate host URI: " + requestString);
		}
	}

	private Map<String, String> injectImage(Image image, URI request) {
		RestTemplate template = new RestTemplate();
		// Installed before the call so 4xx and 5xx replies throw from handleError instead of
		// reaching the status check below.
		template.setErrorHandler(new CustomResponseHandler());
		List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
		converters.add(new MappingJacksonHttpMessageConverter());
		ImagePayload payload = new ImagePayload();
		payload.setEncodedImage(image.getEncodedImage());
		payload.setType(image.getType().toString());

		HttpHeaders headers = new HttpHeaders();
		headers.set(WYunHeader.METADATA, "");
		headers.set(CONTENT_TYPE, APPLICATION_JSON);
		headers.set(ACCEPT, APPLICATION_JSON);
		headers.set(WYunHeader.PASSWORD, password);
		headers.set(WYunHeader.USER, userName);
		headers.set(WYunHeader.PROTOCOL_VERSION, "1");
		HttpEntity<ImagePayload> entity = new HttpEntity<ImagePayload>(payload, headers);
		// Replaces the default converters, so the payload is written and the reply read as JSON
		// only.
		template.setMessageConverters(converters);

		ResponseEntity<ReadResponse> response = template.postForEntity(request, entity, ReadResponse.class);
		// Reached only for statuses the default handler does not treat as errors, such as other
		// 2xx codes; any of them but 200 still throws, with the body's toString when present and
		// the headers.
		if (HttpStatus.OK != response.getStatusCode()) {
			Map<String, String> props = new HashMap<String, String>();
			if (response.hasBody()) {
				props.put(RecognitionException.BODY, response.getBody().toString());
			}
			props.put(RecognitionException.HEADER, response.getHeaders().toString());
			throw new RecognitionException("Unable to read image.",
					response.getStatusCode(), props);
		}
		return response.getBody().getValues();
	}

	/**
	 * Keeps Spring's default rules for deciding what is an error but replaces its exception with a
	 * RecognitionException.
	 */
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
			// The whole body is read into memory and used both as the exception message and under
			// the BODY key, so callers see the service's own error text.
			String theBody = IOUtils.toString(response.getBody());
			Map<String, String> props = new HashMap<String, String>();
			props.put(RecognitionException.BODY, theBody);
			props.put(RecognitionException.HEADER, response.getHeaders().toString());

			HttpStatus status = response.getStatusCode();
			throw new RecognitionException(theBody, status, props);
		}
	}

	private static class ResponseContainer {
		private ReadResponse readResponse;

		public ReadResponse getReadResponse() {
			return readResponse;
		}

		public void setReadResponse(ReadResponse response) {
			this.readResponse = response;
		}

	}
}

// Reads an image through the recognition service, then tags it, and prints both answers.
// Usage: ReadImage <image file> <directory> <host URL> <user> <password>
import java.io.File;
import java.nio.file.Files;

import net.lanrivex.recognition.client.ImageRecognizer;
import net.lanrivex.recognition.client.ImageTagger;
import net.lanrivex.recognition.client.domain.Image;
import net.lanrivex.recognition.client.domain.ImageType;
import net.lanrivex.recognition.client.domain.RequestType;

public class ReadImage {
	public static void main(String[] args) throws Exception {
		// The file's bytes are always sent as PNG, whatever format the file really has.
		Image image = new Image(ImageType.PNG, Files.readAllBytes(new File(args[0]).toPath()));
		System.out.println(new ImageRecognizer(args[2], args[3], args[4]).readImage(image, RequestType.READ, args[1]));
		// Both requests reuse the same Image and credentials.
		System.out.println(new ImageTagger(args[2], args[3], args[4]).readImage(image));
	}
}

/*
 * Reads an image file with ImageIO at construction; getImage returns it.
 */
package util;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 *	Liest eine Bilddatei; Breite und Hoehe sind sofort bekannt.
 */
public class ImageLoader {

	private Image _image;

	public ImageLoader(String filename) {
		try {
			// On failure _image stays null; ImageIO.read also gives null for undecodable formats.
			_image = ImageIO.read(new File(filename));
		}
		catch (IOException e) {
			System.out.println("[ImageLoader]: ***** FEHLER: cannot read image " + filename + ": " + e);
		}
	}

	public Image getImage() {
		return _image;
	}
}

/*
 * Checks the colour depth ImageToBMP picks: a 16 x 16 image in two colours is written with 8 bits
 * per pixel, one with 256 distinct colours with 24.
 */
package fenretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class ImageToBMPTest {

	// the bit count of the bitmap's info header
	private static int bitCount(BufferedImage image) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		assertTrue(new ImageToBMP(image).convert(new DataOutputStream(bytes)));
		// Byte 28 is the bit count of the info header, at offset 14 after the 14-byte file header;
		// its low byte is enough for 8 or 24.
		return bytes.toByteArray()[28];
	}

	@Test
	public void fewColorsGiveEightBits() throws Exception {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		image.setRGB(3, 3, 0x00ff00);
		assertEquals(8, bitCount(image));
	}

	@Test
	public void manyColorsGiveTwentyFourBits() throws Exception {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 256; i++)
			image.setRGB(i % 16, i / 16, i * 0x010203);
		assertEquals(24, bitCount(image));
	}
}

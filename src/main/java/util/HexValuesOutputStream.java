package util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 *	Schreibt jedes Byte als zwei hexadezimale Ziffern in den Ausgabestrom.
 */
public class HexValuesOutputStream extends FilterOutputStream {

	public HexValuesOutputStream(OutputStream out) {
		super(out);
	}

	public void write(int b) throws IOException {
		String hex = toHexString(b & 255);
		out.write(hex.charAt(0));
		out.write(hex.charAt(1));
	}

	/**
	 *	Die zwei hexadezimalen Ziffern eines Wertes von 0 bis 255.
	 */
	public static String toHexString(int value) {
		return Integer.toHexString(0x100 | value).substring(1);
	}
}

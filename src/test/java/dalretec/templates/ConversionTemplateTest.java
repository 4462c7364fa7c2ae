/*
 * Checks ConversionTemplate.decodeColor: names in any case and hex with or without '#' give the
 * RGB value, while unreadable hex and unknown names give 0.
 */
package dalretec.templates;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConversionTemplateTest {

	@Test
	public void decodesNamesHexAndBadValues() {
		assertEquals(0xFF0000, ConversionTemplate.decodeColor("Red"));
		assertEquals(0x00008B, ConversionTemplate.decodeColor("DARKBLUE"));
		assertEquals(0x336699, ConversionTemplate.decodeColor("#336699"));
		assertEquals(0x336699, ConversionTemplate.decodeColor("336699"));
		assertEquals(0, ConversionTemplate.decodeColor("#zz"));
		assertEquals(0, ConversionTemplate.decodeColor("nofarbe"));
	}
}

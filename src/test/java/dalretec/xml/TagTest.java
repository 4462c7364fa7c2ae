/*
 * Checks that Tag upper-cases the tag name, finds attributes in any case, reads double-quoted,
 * single-quoted and unquoted values, returns null for absent ones and decodes entities inside
 * values.
 */
package dalretec.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TagTest {

	@Test
	public void readsAttributes() {
		Tag tag = new Tag("<font face=\"Arial Bold\" size=+2 COLOR='red'>");
		assertEquals("FONT", tag.getTagName());
		assertEquals("Arial Bold", tag.getTagAttr("face"));
		assertEquals("+2", tag.getTagAttr("SIZE"));
		assertEquals("red", tag.getTagAttr("color"));
		assertNull(tag.getTagAttr("bgcolor"));
		// an empty value ends at its closing quote
		assertEquals("", new Tag("<a href=\"\" title=\"x\">").getTagAttr("href"));
		assertEquals("a.html?x=1&y=<2", new Tag("<a href=\"a.html?x=1&amp;y=&lt;2\">").getTagAttr("href"));
	}
}

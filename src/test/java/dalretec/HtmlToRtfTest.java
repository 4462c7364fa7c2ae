/*
 * Runs the whole converter end to end: each test writes an HTML page into a temporary folder,
 * calls HtmlToRtf.main with the input and output paths, captures what it prints and reads back the
 * RTF it wrote. The helpers check that RTF as plain text, so no RTF parser is needed. Colour
 * numbers are looked up in the document's colour table rather than written into the tests, because
 * RtfWriter keeps one static table for the whole run, so a colour's entry depends on which
 * conversions ran before.
 */
package dalretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dalretec.rtf.HtmlObject;

public class HtmlToRtfTest {

	/**
	 * Each test gets a fresh directory; images made with newFile sit beside in.html, and the tests
	 * rely on relative src names such as "bild.jpg" being found there.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Console output of the latest convert call, kept so a test can look for the converter's
	 * warnings.
	 */
	private String printed;

	// runs the program on the page and reads the RTF back
	private String convert(String html) throws Exception {
		// The names are fixed, so a second convert call in one test overwrites the first page and
		// its RTF.
		File in = new File(folder.getRoot(), "in.html");
		File out = new File(folder.getRoot(), "out.rtf");
		// Cp1252 matches the \ansicpg1252 code page in the RTF header, so a letter such as ä
		// arrives as one byte.
		Files.write(in.toPath(), html.getBytes("Cp1252"));
		PrintStream stdout = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The finally block puts System.out back even when main throws, as it does for a page
		// ending inside a tag.
		System.setOut(new PrintStream(bytes, true));
		try {
			HtmlToRtf.main(new String[] { in.getPath(), out.getPath() });
		} finally {
			System.setOut(stdout);
		}
		printed = bytes.toString();
		// ISO-8859-1 maps each byte to exactly one char, so the string mirrors the file byte for
		// byte.
		return new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
	}

	// the depth of the groups, checked at each closing brace
	private static void assertBalanced(String rtf) {
		int depth = 0;
		for (int i = 0; i < rtf.length(); i++) {
			char c = rtf.charAt(i);
			// Skipping the character after a backslash keeps \{, \} and \\ out of the count:
			// "{a\}b}" reaches depth 1, then 0 only at the last brace. When depth falls to 0, only
			// that final brace may remain, so the outer document group cannot close early.
			if (c == '\\')
				i++;
			else if (c == '{')
				depth++;
			else if (c == '}' && --depth == 0)
				assertEquals("document group closed early", "}", rtf.substring(i).trim());
		}
		assertEquals(0, depth);
	}

	// the colour table entry of an RGB value
	private static int colorIndex(String rtf, int r, int g, int b) {
		// The leading ";" after \colortbl is the automatic colour, entry 0, so split element i is
		// entry i + 1, matching the + 1 in RtfWriter.getColor: a table "\red255\green0\blue0;"
		// gives red the index 1.
		Matcher m = Pattern.compile("\\{\\\\colortbl;([^}]*)\\}").matcher(rtf);
		assertTrue(m.find());
		String[] entries = m.group(1).split(";");
		for (int i = 0; i < entries.length; i++)
			if (entries[i].equals("\\red" + r + "\\green" + g + "\\blue" + b))
				return i + 1;
		throw new AssertionError("colour not in table: " + m.group(1));
	}

	private static void assertInOrder(String rtf, String... parts) {
		int at = 0;
		for (String part : parts) {
			// Each part is searched from the end of the previous match, so parts must appear in
			// this order without overlapping; other text may lie between them.
			int next = rtf.indexOf(part, at);
			assertTrue("missing in order: " + part, next >= 0);
			at = next + part.length();
		}
	}

	@Test
	public void convertsPageToRtfDocument() throws Exception {
		String rtf = convert("<html><body>\n<h1>Kapitel</h1>\n<p>Ein Absatz.</p>\n"
				+ "<ul><li>Punkt</li></ul>\n</body></html>\n");
		assertTrue(rtf.startsWith("{\\rtf1\\ansi\\ansicpg1252\\deff0"));
		assertTrue(rtf.contains("{\\f1\\fswiss Arial;}"));
		// These twips values tie the test to the page size and margins ConversionTemplate holds.
		assertTrue(rtf.contains("\\paperw11907\\paperh16840\\margl1418\\margr1701\\margt1701\\margb1134"));
		assertInOrder(rtf, "{Kapitel}", "{Ein Absatz.\\par", "{\\bullet\\tab Punkt}");
		assertBalanced(rtf);
	}

	@Test
	public void colorsComeFromTheColorTable() throws Exception {
		// "RED" checks that colour names are read in any case; #336699 is red 0x33 = 51, green
		// 0x66 = 102, blue 0x99 = 153.
		String rtf = convert("<p><font color=\"RED\">rot</font> <font color=\"#336699\">grau</font></p>\n"
				+ "<table><tr><td bgcolor=\"yellow\">gelb</td></tr></table>\n");
		assertTrue(rtf.contains("\\cf" + colorIndex(rtf, 255, 0, 0) + " rot}"));
		assertTrue(rtf.contains("\\cf" + colorIndex(rtf, 51, 102, 153) + " grau}"));
		// A cell's bgcolor becomes a \clcbpat cell shading, not a text colour.
		assertTrue(rtf.contains("\\clcbpat" + colorIndex(rtf, 255, 255, 0) + " "));
		// asking again gives the same entry
		assertTrue(convert("<p><font color=\"red\">x</font></p>").contains("\\cf" + colorIndex(rtf, 255, 0, 0) + " x}"));
	}

	@Test
	public void numberedListsCountOnTheirOwn() throws Exception {
		// The inner list starts again at 1 and the outer one goes on with 2 after it, so each list
		// keeps its own count.
		String rtf = convert("<ol>\n<li>eins\n<ol><li>innen a</li><li>innen b</li></ol>\n</li>\n"
				+ "<li>zwei</li>\n<li>drei</li>\n</ol>\n<ul><li>Punkt</li></ul>\n");
		assertInOrder(rtf, "{1.\\tab eins", "{1.\\tab innen a}", "{2.\\tab innen b}",
				"{2.\\tab zwei}", "{3.\\tab drei}", "{\\bullet\\tab Punkt}");
		assertBalanced(rtf);
	}

	@Test
	public void entitiesBecomeRtf() throws Exception {
		String rtf = convert("<p>&auml;&ouml;&uuml;&szlig; &amp; &lt;b&gt; &quot;&nbsp;&#233;&#8364;&euro;</p>");
		// Latin-1 entities and &#233; become \'xx hex escapes and &nbsp; a non-breaking \~, while
		// &#8364; and &euro;, beyond 255, stay as written.
		assertTrue(rtf.contains("{\\'e4\\'f6\\'fc\\'df & <b> \"\\~\\'e9&#8364;&euro;\\par"));
		// as the text is shown, for measuring table cells: nothing above 255
		assertEquals("\u00e4 & \u00a0&#8364;", HtmlObject.translateSpecialChars("&auml; &amp; &nbsp;&#8364;", true));
	}

	@Test
	public void headingsAndCharacterFormats() throws Exception {
		String rtf = convert("<h1>Eins</h1><h2>Zwei</h2><h3>Drei</h3><h4>Vier</h4><h5>F</h5><h6>S</h6>\n"
				+ "<p><b>fett</b> <strong>stark</strong> <i>kursiv</i> <em>betont</em> <u>unter</u> "
				+ "x<sup>2</sup> H<sub>2</sub>O</p>\n<center>mitte</center>\n<div align=\"right\">rechts</div>\n"
				+ "<hr>\n<p><a href=\"http://example.org/\">Verweis</a></p>\n");
		// Heading level N uses paragraph style \sN, left aligned.
		for (int level = 1; level <= 6; level++)
			assertTrue(rtf.contains("\\s" + level + "\\ql"));
		// b and strong both give \b, i and em both \i; hr becomes a bottom border and a link a
		// HYPERLINK field before its text.
		assertInOrder(rtf, "{Eins}", "{Zwei}", "{Drei}", "{Vier}", "{F}", "{S}", "{\\b fett} {\\b stark} "
				+ "{\\i kursiv} {\\i betont} {\\ul unter} x{\\super 2} H{\\sub 2}O", "\\qc mitte",
				"\\qr rechts", "\\brdrb", "{ HYPERLINK http://example.org/ }", "Verweis}");
		assertBalanced(rtf);
	}

	@Test
	public void droppedWarnedAndUnknownTags() throws Exception {
		String rtf = convert("<html><head><title>Titel</title><style>p {}</style></head><body>\n"
				+ "<script>var s;</script><p><strike>alt</strike> <blink>blinkt</blink></p></body></html>");
		// Head content, script and style text are dropped; strike and blink keep their text
		// without formatting, and only STRIKE's warning is checked.
		assertFalse(rtf.contains("Titel"));
		assertFalse(rtf.contains("var s"));
		assertFalse(rtf.contains("p {}"));
		assertTrue(rtf.contains("alt blinkt"));
		assertTrue(printed.contains("WARNUNG -- STRIKE-Tag nicht verarbeitet."));
	}

	@Test
	public void openTagsAreClosedImplicitly() throws Exception {
		// An open li ends at the next li, and an open b is closed inside its paragraph group
		// before \par.
		String rtf = convert("<ul><li>a<li>b</ul>\n<p><b>fett</p>\n<p>danach</p>");
		assertInOrder(rtf, "{\\bullet\\tab a}", "{\\bullet\\tab b}", "{{\\b fett}\\par", "{danach\\par");
		assertBalanced(rtf);
		// a tag left open at the end is reported to the caller
		try {
			convert("<p>Text <b\n");
			fail();
		} catch (IllegalArgumentException e) {
			// The line end inside the unfinished tag is read as a space, so the message ends with
			// "<b ".
			assertTrue(e.getMessage().endsWith("<b "));
		}
	}

	@Test
	public void tableCellsAreSizedAndMerged() throws Exception {
		String rtf = convert("<table border=\"1\" width=\"80%\">\n<tr><th>Name</th><th>Wert</th><th>Notiz</th></tr>\n"
				+ "<tr><td rowspan=\"2\">Zwei Zeilen</td><td bgcolor=\"yellow\">gelb</td><td>c</td></tr>\n"
				+ "<tr><td colspan=\"2\">breit</td></tr>\n</table>\n<p>Nach</p>");
		// Element 0 of the split is everything before the first row, so 4 elements mean 3 rows.
		String[] rows = rtf.split("\\\\trowd");
		assertEquals(4, rows.length);
		Pattern cellx = Pattern.compile("\\\\cellx(\\d+)");
		int[] counts = new int[4];
		for (int r = 1; r < 4; r++) {
			Matcher m = cellx.matcher(rows[r]);
			String last = null;
			while (m.find()) {
				counts[r]++;
				last = m.group(1);
			}
			// 80 % of the 9000 twips of the text width
			assertEquals("7200", last);
		}
		// Row 3 has two \cellx: the continuation of the rowspan cell and the colspan cell spanning
		// the last two columns.
		assertEquals(3, counts[1]);
		assertEquals(2, counts[3]);
		// th cells are bold and centred; border="1" gives thick cell borders.
		assertTrue(rows[1].contains("{\\b \\qc") && rows[1].contains("\\clbrdrt\\brdrth"));
		assertTrue(rows[2].contains("\\clcbpat"));
		// The continuation of "Zwei Zeilen" comes first as an empty \clvmrg cell.
		assertTrue(rows[3].startsWith("\\clvmrg"));
		assertInOrder(rows[3], "\\intbl\\box \\ql \\cell", "breit\\cell", "\\row");
		assertBalanced(rtf);
		// two merged columns side by side: the next cell goes after both
		rows = convert("<table><tr><td rowspan=\"2\">A</td><td rowspan=\"2\">B</td><td>C</td></tr>\n"
				+ "<tr><td>D</td></tr></table>\n").split("\\\\trowd");
		assertInOrder(rows[2], "\\ql \\cell", "\\ql \\cell", "\\ql D\\cell", "\\row");
	}

	@Test
	public void tableInCellJoinsTheOuterRows() throws Exception {
		String rtf = convert("<table border=\"1\">\n<tr><td>A1</td><td>A2</td></tr>\n<tr><td>B1</td><td>\n"
				+ "<table><tr><td>n11</td><td>n12</td></tr><tr><td>n21</td><td>n22</td></tr></table>\n</td></tr>\n"
				+ "<tr><td>C1</td><td>C2</td></tr>\n</table>\n");
		String[] rows = rtf.split("\\\\trowd");
		// Five elements mean four rows: the inner table's rows become rows of the outer table
		// instead of a nested table.
		assertEquals(5, rows.length);
		// the inner table's first row goes beside the cell before it
		assertInOrder(rows[2], "B1\\cell", "n11\\cell", "n12\\cell", "\\row");
		assertInOrder(rows[3], "n21\\cell", "n22\\cell", "\\row");
		assertInOrder(rows[4], "C1\\cell", "C2\\cell", "\\row");
		assertBalanced(rtf);
	}

	@Test
	public void jpegIsEmbedded() throws Exception {
		// An 80 x 40 JPEG is stored next to in.html.
		ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "jpg", folder.newFile("bild.jpg"));
		String rtf = convert("<img src=\"bild.jpg\" width=\"120\" height=\"60\">\n<img src=\"bild.jpg\">\n"
				+ "<img src=\"bild.jpg\" width=\"50%\">\n<img src=\"fehlt.png\">\n");
		// The RTF sizes are 25 per pixel: 120 x 60 gives 3000 x 1500, the plain 80 x 40 gives 2000
		// x 1000, and a width of 50% gives that natural size too. Image bytes follow as hex
		// digits, starting with the JPEG start marker ffd8ff; a missing file gives an inline
		// error.
		assertInOrder(rtf, "{\\pict\\picw3000\\pich1500\\picwgoal3000\\pichgoal1500\\jpegblip\nffd8ff",
				"{\\pict\\picw2000\\pich1000\\picwgoal2000\\pichgoal1000\\jpegblip\nffd8ff",
				"{\\pict\\picw2000\\pich1000\\picwgoal2000\\pichgoal1000\\jpegblip\nffd8ff",
				"[FEHLER: Abbildung {\\i\\ul\\b fehlt.png} nicht gefunden!]");
	}

	@Test
	public void gifIsConvertedToMetafile() throws Exception {
		BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0xff0000);
		ImageIO.write(image, "gif", folder.newFile("bild.gif"));
		String rtf = convert("<p>Bild</p>\n<img src=\"bild.gif\">\n<img src=\"bild.gif\" width=\"120\" height=\"80\">\n");
		// The first GIF, 30 x 20 pixels, is 750 x 500 at 25 per pixel and is written as a Windows
		// metafile.
		assertTrue(rtf.contains("{\\pict\\picw750\\pich500\\picwgoal750\\pichgoal500\\wmetafile8\n010009000003"));
		assertBalanced(rtf);
		// STRETCHDIB: the whole 30 x 20 bitmap stretched to 120 x 80
		assertTrue(rtf.contains("430f2000cc000000" + "14001e00" + "00000000" + "50007800"));
	}

	@Test
	public void lineEndsCountAsSpaces() throws Exception {
		String rtf = convert("<h2>\nKapitel\n</h2>\n<p>\nDies mit <u>unterstrichen</u>.\nZweite Zeile, <a\n"
				+ "href=\"http://example.org/\">Verweis</a>\nEnde.</p>\n<ul>\n<li>\nerster\nPunkt</li>\n</ul>\n");
		// Line ends inside text, a tag or a list item become single spaces, as the newline before
		// "Ende." shows.
		assertInOrder(rtf, "{Kapitel", "{Dies mit {\\ul unterstrichen}. Zweite Zeile, ",
				"{ HYPERLINK http://example.org/ }", "Verweis}}} Ende.", "{\\bullet\\tab erster Punkt}");
	}

	@Test
	public void definitionListKeepsTheTextAfterIt() throws Exception {
		String rtf = convert("<dl><dt>Begriff</dt><dd>Erklaerung</dd></dl>\n<p>Danach</p>\n");
		// The dd text is indented by \li500, and the paragraph after the list still opens its own
		// group.
		assertInOrder(rtf, "Begriff\\par", "\\li500 {Erklaerung}", "{Danach\\par");
		assertBalanced(rtf);
	}
}

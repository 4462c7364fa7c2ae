/*
 * Builds once, at class load, a table from upper-case tag names to HtmlTagInfo records with a
 * numeric identifier and a flag for whether the element has a close tag; findTag looks names up by
 * exact key.
 */
package dalretec.rtf;

import java.util.HashMap;

/**
 * The table of the HTML tags known to the RTF generator.
 */
public class HtmlTag {

    /**
     * Filled only by the static initialiser; adding a name twice would replace its earlier entry.
     */
    private static HashMap<String, HtmlTagInfo> tags = new HashMap<String, HtmlTagInfo>();

    /**
     * The name serves both as map key and as the record's text.
     */
    private static void add(String text, int ident, boolean closeTag) {
        tags.put(text, new HtmlTagInfo(text, ident, closeTag));
    }

    /**
     * Shorthand for an element that has a close tag.
     */
    private static void add(String text, int ident) {
        add(text, ident, true);
    }

    static {
        // Five entries, !DOCTYPE, META, BR, HR and IMG, have no close tag; only !DOCTYPE has
        // identifier 0.
        add("!DOCTYPE", 0, false);
        add("HTML", 101);
        add("HEAD", 102);
        add("BODY", 103);
        add("TITLE", 104);
        add("META", 105, false);
        add("FORM", 305);
        add("A", 403);
        add("UL", 501);
        add("LI", 502);
        add("OL", 503);
        add("DL", 504);
        add("DT", 505);
        add("DD", 506);
        add("MENU", 507);
        add("BR", 701, false);
        add("P", 704);
        add("CENTER", 705);
        add("DIV", 706);
        add("HR", 801, false);
        add("IMG", 901, false);
        add("TABLE", 1301);
        add("CAPTION", 1302);
        add("TR", 1303);
        add("TD", 1304);
        add("TH", 1305);
        add("B", 1401);
        add("I", 1402);
        add("U", 1403);
        add("SUP", 1407);
        add("SUB", 1408);
        add("STRONG", 1409);
        add("FONT", 1410);
        add("H1", 1411);
        add("H2", 1412);
        add("H3", 1413);
        add("H4", 1414);
        add("H5", 1415);
        add("H6", 1416);
        add("EM", 1419);
        add("CITE", 1420);
        add("TT", 1421);
        add("CODE", 1422);
        add("SCRIPT", 1423);
        add("KBD", 1425);
        add("VAR", 1427);
        add("SAMP", 1428);
        add("DFN", 1429);
        add("STRIKE", 1430);
        add("BIG", 1431);
        add("SMALL", 1432);
        add("ADDRESS", 1433);
        add("PRE", 1434);
        add("STYLE", 1437);
        add("XMP", 1438);
        add("INS", 1440);
        add("FRAMESET", 1601);
        add("FRAME", 1602);
    }

    /**
     * @param name a tag name in upper case, as Tag.getTagName() gives it.
     * @return the tag's info, or null for a tag not known.
     */
    public static HtmlTagInfo findTag(String name) {
        // A null name also gives null, as the table holds no null key.
        return tags.get(name);
    }
}

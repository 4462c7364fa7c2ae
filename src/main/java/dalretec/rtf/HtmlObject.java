/*
 * Replaces HTML entity references in a text by RTF escapes or, for measuring, by the characters
 * themselves: each '&' up to the next ';' is a reference whose name translateEntity translates,
 * and text it cannot translate is copied unchanged.
 */
package dalretec.rtf;

import java.util.Arrays;
import java.util.List;

import util.HexValuesOutputStream;

/**
 * Translates the HTML entities of a text into RTF.
 */
public class HtmlObject {

    private static final List<String> BASIC_NAMES = Arrays.asList("amp", "lt", "gt", "quot");
    /**
     * Holds the character of each basic name at the same index, so quot at index 3 maps to the
     * double quote.
     */
    private static final String BASIC_CHARS = "&<>\"";

    // the named entities of the codes 160 to 255
    private static final List<String> LATIN1_NAMES = Arrays.asList(
        "nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect",
        "uml", "copy", "ordf", "laquo", "not", "shy", "reg", "macr",
        "deg", "plusmn", "sup2", "sup3", "acute", "micro", "para", "middot",
        "cedil", "sup1", "ordm", "raquo", "frac14", "frac12", "frac34", "iquest",
        "Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring", "AElig", "Ccedil",
        "Egrave", "Eacute", "Ecirc", "Euml", "Igrave", "Iacute", "Icirc", "Iuml",
        "ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde", "Ouml", "times",
        "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig",
        "agrave", "aacute", "acirc", "atilde", "auml", "aring", "aelig", "ccedil",
        "egrave", "eacute", "ecirc", "euml", "igrave", "iacute", "icirc", "iuml",
        "eth", "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "divide",
        "oslash", "ugrave", "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml");

    public static String translateSpecialChars(String s) {
        return translateSpecialChars(s, false);
    }

    /**
     * @param asShown if 'true', the entities become the characters themselves
     *                (for measuring the text), else RTF escapes.
     */
    public static String translateSpecialChars(String s, boolean asShown) {
        StringBuffer result = new StringBuffer(s.length());
        int i = 0;
        while (i < s.length()) {
            // end stays -1 without '&' or a following ';', so the character is copied.
            int end = s.charAt(i) == '&' ? s.indexOf(';', i) : -1;
            String translated = end < 0 ? null : translateEntity(s.substring(i + 1, end), asShown);
            if (translated == null) {
                // On a failed lookup only the '&' is copied, so a later entity, as in '& &lt;', is
                // still found.
                result.append(s.charAt(i++));
            } else {
                result.append(translated);
                i = end + 1;
            }
        }
        return result.toString();
    }

    // the entity's text, or null for an entity not known
    private static String translateEntity(String name, boolean asShown) {
        int basic = BASIC_NAMES.indexOf(name);
        if (basic >= 0)
            return String.valueOf(BASIC_CHARS.charAt(basic));
        // A list index n stands for code n + 160, e.g. auml at 68 gives 228; a name in neither
        // list and without '#' leaves code at -1.
        int code = LATIN1_NAMES.indexOf(name);
        if (code >= 0)
            code += 160;
        else if (name.startsWith("#")) {
            try {
                // Only decimal references parse; '#x41' throws and yields null, while '#-5' parses
                // and fails the range check.
                code = Integer.parseInt(name.substring(1));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (code < 0 || code > 255)
            return null;
        if (asShown)
            return String.valueOf((char) code);
        // nbsp becomes RTF's non-breaking space, every other code a two-digit hex escape, so 228
        // gives \'e4.
        return code == 160 ? "\\~" : "\\'" + HexValuesOutputStream.toHexString(code);
    }
}

package dalretec.xml;

import java.util.StringTokenizer;

/**
 *	Base class for tokenizers that split XML text
 *	into tokens at '<' and '>'.
 */
public abstract class XmlTokenizer {

	protected StringTokenizer _st = null;

	public abstract String getNextToken();

	protected String cleanString(String s) {
		StringBuffer result = new StringBuffer();
		for (int i = 0 ; i < s.length(); i++) {
			char c = s.charAt(i);
			// deal with reserved characters of RTF
			if (c == '{' || c == '}' || c == '\\') {
				result.append('\\');
				result.append(c);
			} else if (c > 0x7f) {
				// non-ASCII characters are written as RTF "\'hh" escapes
				// of their bytes in the platform default encoding
				byte [] b = String.valueOf(c).getBytes();
				for (int j = 0; j < b.length; j++) {
					int h = (b[j] & 255);
					result.append("\\'").append(Integer.toHexString(h));
				}
			} else if (c == '\t') {
				result.append(' ');
			} else if (c >= 32) {
				result.append(c);
			}
		}
		return result.toString();
	}

}

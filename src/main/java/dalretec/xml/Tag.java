/*
 * Holds one tag's inner text, without its angle brackets, and answers questions about it: its
 * name, whether it is an end tag, a comment or CDATA, and its attribute values. setTag normalizes
 * the input, and getTag wraps it again. getNumericTagAttr and getColorAttr build on getTagAttr and
 * return NO_VALUE when the attribute is missing.
 */
package dalretec.xml;

import java.util.StringTokenizer;

import util.StringUtil;

import dalretec.templates.ConversionTemplate;

/**
*   Squeeze a tag into this object.
*/
public class Tag {
	/**
	 * Sentinel returned by the numeric accessors when an attribute is absent or, for
	 * getNumericTagAttr, when its value is not an integer.
	 */
	public final static int NO_VALUE = -999999;

	public String _tag = null;
	
	public Tag () {
	}

	public Tag (String tag) {
		setTag(tag);
	}

	public void setTag(String tag) {
		// Trimming first keeps surrounding whitespace from hiding the '<' and '>'; newlines become
		// spaces so the tokenizers treat them as separators.
		tag = tag.trim();
		tag = tag.replace('\n',' ');
		if (tag.startsWith("<")) {
			tag = tag.substring(1);
		}
		if (tag.endsWith(">")) {
			tag = tag.substring(0,tag.length()-1);
		}
		_tag = tag.trim();
	}
	
	public String getTag() {
		return "<" + _tag + ">";
	}

	public String getTagName() {
		String rtn = null;
		// Delimiters come back as tokens, so the first token is the name; for "/item" it is
		// "/ITEM", and the slash is then dropped.
		StringTokenizer st = new StringTokenizer(_tag,"= \t\"\'",true);
		if (st.hasMoreTokens()) {
			rtn = st.nextToken().toUpperCase();
			if (this.isEndTag())
				rtn = rtn.substring(1);
		}
		return rtn;
	}

	public boolean isStartTag() {
		return !isEndTag();
	}

	public boolean isEndTag() {
		return _tag.startsWith("/");
	}

	public boolean isComment() {
		return _tag.startsWith("!--") && _tag.endsWith("--");
	}

	public boolean isCdata() {
		return _tag.toUpperCase().startsWith("![CDATA[") && _tag.toUpperCase().endsWith("]]");
	}

	public int getNumericTagAttr(String attr) {
		int rtn = NO_VALUE;
		String value = getTagAttr(attr);
		if (value != null) {
			try {
				rtn = Integer.parseInt(value);
			} catch(Exception e) {
			}
		}
		return rtn;
	}

	public int getColorAttr(String attr) {
		String value = getTagAttr(attr);
		if (value != null)
			return ConversionTemplate.decodeColor(value);
		else
			return NO_VALUE;
	}

	public String getTagAttr(String attr) {
		String rtn = "";

		attr = attr.toUpperCase();

		boolean found = false;
		StringTokenizer st = new StringTokenizer(_tag,"= \t\"\'",true);
		while (!found && st.hasMoreTokens()) {
			String token = st.nextToken().toUpperCase();
			found = token.equals(attr);
		}
		if (!found)
			return null;
		else {
			found = false;
			while (!found && st.hasMoreTokens()) {
				String token = st.nextToken();
				found = token.equals("=");
			}
			if (!found)
				return null;
			else {
				// calculate the rest of this string
				boolean lookingForQuotes = false;
				boolean quoted = false;
				// For a="x y" the tokens are a quote, x, a space, y and a quote. The space inside
				// the quotes is kept, and the next space after them ends the value, which is then
				// "x y".
				while(st.hasMoreTokens()) {
					String value = st.nextToken();
					if (value.equals("\"") || value.equals("\'")) {
						lookingForQuotes = !lookingForQuotes;
						quoted = true;
					} else if (value.equals(" ") || value.equals("/") || value.equals(">")) {
						if (!lookingForQuotes && (rtn.length() > 0 || quoted)) {
							break;
						} else {
							rtn += value;
						}
					} else {
						rtn += value;
					}
				}
				// Only these two entities are decoded.
				rtn = StringUtil.replace(rtn,"&amp;","&");
				rtn = StringUtil.replace(rtn,"&lt;","<");
			}
		}
		return rtn;
	}
}

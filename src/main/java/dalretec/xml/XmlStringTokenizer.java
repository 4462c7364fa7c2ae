package dalretec.xml;

import java.util.StringTokenizer;

/**
 *	Splits a XML string into tokens at '<' and '>'.
 */
public class XmlStringTokenizer extends XmlTokenizer {

	public XmlStringTokenizer (String s) {
		_st = new StringTokenizer(s,"<>",true);
	}

	public String getNextToken() {
		if (_st == null || !_st.hasMoreTokens()) {
			return null;
		}
		return _st.nextToken();
	}

}

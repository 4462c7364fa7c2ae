package util;

public class StringUtil {

	/**
	 *	Replaces every occurrence of <FROM> in <S> by <TO>.
	 */
	public static String replace(String s, String from, String to) {
		return s.replace(from, to);
	}
}

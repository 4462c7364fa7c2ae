package util;

/**
 *	Settings valid for the whole run of the converter.
 */
public class Globals {

	// if 'true', writeDebug prints its lines (switched on by -debug)
	public static boolean debug = false;

	public static void writeDebug(String s) {
		if (debug)
			System.out.println(s);
	}
}

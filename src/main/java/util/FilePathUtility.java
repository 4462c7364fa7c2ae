package util;

import java.io.File;

public class FilePathUtility {

	/**
	 *	Liefert das Verzeichnis der Datei, "." wenn der Name keines enthaelt.
	 */
	public static String getDirectory(String file) {
		String dir = new File(file).getParent();
		return dir == null ? "." : dir;
	}

	/**
	 *	Liefert den Pfad mit den Trennzeichen dieses Systems.
	 */
	public static String getOSFileName(String path) {
		return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}

	/**
	 *	Liefert die Endung der Datei mit Punkt (".jpg"), leer wenn sie keine hat.
	 */
	public static String getFileExtension(String name) {
		String file = new File(name).getName();
		int dot = file.lastIndexOf('.');
		return dot < 0 ? "" : file.substring(dot);
	}
}

/*
 * Reads the input with XmlReader, lets RtfGenerator fill an RtfWriter, and writes the RTF file
 * when the writer is closed.
 */
package dalretec;

import util.Globals;

import dalretec.rtf.RtfGenerator;
import dalretec.rtf.RtfWriter;
import dalretec.xml.XmlReader;

/**
 *	Wandelt eine (X)HTML-Datei in ein RTF-Dokument um.
 */
public class HtmlToRtf {

	public static void main(String[] args) {
		int first = 0;
		// -debug counts only as the first argument.
		if (args.length > 0 && args[0].equals("-debug")) {
			Globals.debug = true;
			first = 1;
		}
		// Exactly two file names must remain.
		if (args.length - first != 2) {
			System.out.println("Aufruf: java -jar htmltortf.jar [-debug] <eingabe.html> <ausgabe.rtf>");
			System.exit(1);
		}
		XmlReader reader = new XmlReader(args[first]);
		RtfWriter writer = new RtfWriter(args[first + 1]);
		new RtfGenerator().generate(writer, reader);
		reader.close();
		writer.close();
	}
}

package dalretec.xml;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import util.FilePathUtility;

/**
 *	Reads a XML file line by line and splits each
 *	cleaned line into tokens at '<' and '>'.
 */
public class XmlReader extends XmlTokenizer {

	private BufferedReader bufferedReader;
	private String _filename;
	private int _numline = 0;

	/**
	 * A missing file ends the whole JVM with exit code 1.
	 */
	public XmlReader (String xml_file) {
		_filename = xml_file;
		try{
			bufferedReader = new BufferedReader( new FileReader( _filename ) );
		}
		catch(FileNotFoundException e) {
			System.out.println( "[XmlReader.constructor]: ***** FEHLER: cannot open XML file " + _filename);
			System.exit(1);
		}
	}

	public String getNextToken() {
		if (_st == null || !_st.hasMoreTokens()) {
			String line="";
			// Lines that are empty after cleaning are skipped. At end of file the result is null.
			while (line.length() == 0) {
				line = readLine();
				if (line == null)
					return null;
				line = cleanString(line);
			}
			// the line end counts as a space
			_st = new StringTokenizer(line + " ","<>",true);
		}
		return _st.nextToken();			
	}

	/**
	 *  Liefert das Verzeichnis in dem das in diesem Objekt geoeffnete XML-File liegt.
	 */
	public String getFilePath() {
		return FilePathUtility.getDirectory( _filename );
	}

	/**
	 *  Liest naechste Zeile aus XML-File.
	 */
	private String readLine() {
		_numline++;
		// Progress goes to stderr every 20 lines. The end-of-file read is counted too.
		if ( _numline % 20 == 0 )
			System.err.println("   " + _numline + " lines processed...");
		try{
			return bufferedReader.readLine();
		}
		catch( IOException e )
		{
			System.out.println( "[XmlReader.readLine]: ***** I/O FEHLER: " + e);
			// This is never reached past exit and only satisfies the compiler.
			System.exit(1);
			return null;
		}
	}

	public void close() {
		if (bufferedReader != null) {
			try {
				bufferedReader.close();
			}
			catch( IOException e) { }
		}
	}
}

package fenretia;

/**
 * Stellt Methoden zur Verfuegung um ein 
 * Bild in ein RTF-taugliches
 * Format umzuwandeln.
 */
public abstract class ImageToImage 
{
   	/**
	 * Speichert die Breite des Bildes.
	 */
	private int width;

	/**
	 * Speichert die Hoehe des Bildes.
	 */
	private int height;

	/**
	 * getRtfControlWord():
	 * @return String Kontrollwort, das
	 * innerhalb des RTF-Bestands interpretiert werden kann.
	 */
        public abstract String getRtfControlWord();

	/**
	 * Returns the encoded picture data placed after the control word inside the group.
	 */
	public abstract String getWmfData();

	/**
	 * Liefert die RTF-Befehle fuer das Bild-Kontrollwort. <BR><BR>
	 * @return RTF-Teilstring fuer {\pict...}
	 */
	public String getRtf()
	{
		// Size and display size both use width times 25; e.g. a width of 100 gives \picw2500 and
		// \picwgoal2500. Width and height stay 0 unless set.
		StringBuffer buf = new StringBuffer();
		buf.append("\n{\\pict");

		// Bildgroesse
		buf.append("\\picw" + (int)( getWidth() * 25.0 ));
		buf.append("\\pich" + (int)( getHeight() * 25.0 ));


		// Darstellungsgroesse
		buf.append("\\picwgoal" + (int)( getWidth() * 25.0 ));
		buf.append("\\pichgoal" + (int)( getHeight() * 25.0 ));
		buf.append("\\" + getRtfControlWord());
		buf.append("\n" + getWmfData());
		buf.append("}");
		return buf.toString();
	}

	public void setHeight( int height )
	{
	    this.height = height;
	}

	public int getHeight()
	{
	    return height;
	}

	public void setWidth( int width )
	{
	    this.width = width;
	}

	public int getWidth()
	{
	    return width;
	}
}

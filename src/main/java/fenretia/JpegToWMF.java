/*
 * Supplies a JPEG file's raw bytes as hex text for an RTF picture tagged jpegblip, along with the
 * width and height used by getRtf.
 */
package fenretia;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.FileInputStream;

import util.HexValuesOutputStream;
import util.ImageLoader;

/**
 * Encodiert JPEG-Grafiken fuer RTF.
 */
public class JpegToWMF extends ImageToImage
{
    public JpegToWMF( String filename, int width, int height )
    {
 	this.filename = filename;
        setWidth( width );
        setHeight( height );
        // If either given dimension is negative, both are taken from the loaded image.
        if ( width < 0 || height < 0 )
        {
            Image image = new ImageLoader( filename ).getImage();
            setWidth( image.getWidth( null ) );
            setHeight( image.getHeight( null ) );
        }
    }
      
    public String getRtfControlWord()
    {
	return "jpegblip";
    }
    
    public String getWmfData()
    {
	String binary = "";
	int zahl;
	try
	{
	    int buffersize = 1024;
	    FileInputStream fin = new FileInputStream(filename);
	    BufferedInputStream in = new BufferedInputStream(fin,buffersize);
		
	    // Reads the file in chunks of up to 1024 bytes until read reports end of stream.
	    while (true)
	    {
	        byte[] buf = new byte[buffersize];
		int rsize = in.read(buf);
		if ( rsize < 0 )
		   break;
		for ( int i = 0; i < rsize; i++ )
		{
		    zahl = buf[i];
		    // Java bytes are signed; adding 256 maps -1 to 255.
		    if (zahl<0) zahl+=256;
		    String hexStr = HexValuesOutputStream.toHexString(zahl);
		    binary=binary.concat(hexStr);
		}
	    }
	    in.close();
	    fin.close();
	}
	catch (Exception e)
	{
	    // On any exception the trace is printed and the hex gathered so far is returned.
	    e.printStackTrace();
	}
	return binary;
    }

   private String filename;
}

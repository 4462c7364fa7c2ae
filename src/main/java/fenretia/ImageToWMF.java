package fenretia;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import util.HexValuesOutputStream;
import util.ImageLoader;

/**
 * Konvertiert Bilder in das
 * Format Windows-MetaFile.
 */
public class ImageToWMF extends ImageToImage
{
	private Image _image = null;

	private static int _counter = 0;

        public ImageToWMF( String filename, int width, int height )
        {
	   _image = new ImageLoader( filename ).getImage();
           setWidth( width );
           setHeight( height );
           // Negative dimensions mean the image's own size; getWidth(null) yields -1 until known,
           // so this repeats.
           while ( getWidth() < 0 || getHeight() < 0 )
           {
              setWidth( _image.getWidth( null ) );
              setHeight( _image.getHeight( null ) );
           }
        }

	public String getRtfControlWord()
	{
	    return "wmetafile8";
	}

	/**
	 * Liefert das Bild im Format Windows-MetaFile.
	 * @return Das Bild als Windows-MetaFile, hexadezimal kodiert.
	 */
	public String getWmfData()
	{
		String buf = "";
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
			HexValuesOutputStream out = new HexValuesOutputStream(bos);
			if ( convert(out) )
			{
				buf = bos.toString();
				bos.close();
			}
		}
		catch( IOException e )
		{
			System.out.println("*****[RtfImg.image2Wmf]: I/O-AUSNAHMEFEHLER -- while converting image to WMF : "
				+ e + "*****");
		}
		return buf;
	}

	/**
	 * Konvertiert das Bild in den WMF-Datenstrom
	 * und schreibt das Ergebnis nach out.
	 */
	public boolean convert( OutputStream out )
	{
		boolean retVal = false;
		try
		{
			// The counter gives every conversion in this run its own temp file name in the working
			// directory.
			++_counter;
			File fileBmp = new File("~wmf" + _counter + ".bmp");
			DataOutputStream bmpOut = new DataOutputStream(new FileOutputStream(fileBmp.getPath()));

			// ImageToBMP waits for the image size, so the _image dimensions read later in BMPToWMF
			// are non-negative.
			ImageToBMP itob = new ImageToBMP(_image);

			retVal = itob.convert( bmpOut );
			bmpOut.close();
			if ( retVal )
			{
				BufferedInputStream in = 
				  new BufferedInputStream(new FileInputStream(fileBmp.getPath()));
	
				// The BMP goes through a temp file so its length is known before the WMF header,
				// which depends on it, is written.
				retVal = BMPToWMF(in,fileBmp.length(),out);
                                in.close();
			}
			else
				System.err.println("[ImageToWMF]: ***** ERROR: Cannot convert image to BMP");
			fileBmp.delete();
		}
		catch( IOException e )
		{
			System.err.println("[ImageToWMF]: ***** I/O ERROR: While converting image to WMF : "
				+ e);
		}
		return retVal;
	}


	/**
	 * Konvertiert den BMP-Datenstrom in den entsprechenden
	 * WMF-Datenstrom.
	 * Alle Werte sind WORDs mit bereits vertauschten Bytes (Little-Endian).
	 */
	private boolean BMPToWMF(
			InputStream in,
			long bmpSize,
			OutputStream out )
	{
		try
		{
			int[] metaFileHeader = {
				0x0100, // Type = 1 (Memory-Metafile)
				0x0900, // HeaderSize = 9 Words
				0x0003, // Version = 0x0300
				0xFFFF, // Dateigroesse in Words ( hiWord )
				0xFFFF, // Dateigroesse in Words ( loWord )
				0x0000, // NObjects = 0
				0xFFFF, // MaxRecord in Words ( hiWord )
				0xFFFF, // MaxRecord in Words ( loWord )
				0x0000  // NParameters = 0
			};

			int [] setMapMode = {
				0x0400, 	// Len = 4 Words
				0x0000,
				0x0301, 	// META_SETMAPMODE
				0x0800, 	// MM_ANISOTROPIC
			};

			int [] setWindowOrg = {
				0x0500,	// Len = 5 Words
				0x0000,
				0x0B02,	// META_SETWINDOWORG
				0x0000,	// Oben = 0
				0x0000,	// Links = 0
			};

			int [] setWindowExt = {
				0x0500,	// Len = 5 Words
				0x0000,
				0x0C02,	// META_SETWINDOWEXT
				0xFFFF,	// Hoehe
				0xFFFF,	// Breite
			};

			int [] setStretchBltMode = {
				0x0400,	// Len = 4 Words
				0x0000,
				0x0701,	// META_SETSTRETCHBLTMODE
				0x0400,	// HALFTONE
			};

			int [] stretchDib = {
				0xFFFF,	// Len in Words ( hiWord )
				0xFFFF,	// Len in Words ( loWord )
				0x430F,	// META_STRETCHDIB
				0x2000,	// SRCCOPY ( loWord )
				0xCC00,	// SRCCOPY ( hiWord )
				0x0000,	// DIB_RGB_COLORS
				0xFFFF,	// Quell-Hoehe
				0xFFFF,	// Quell-Breite
				0x0000,	// Quell-Y
				0x0000,	// Quell-X
				0xFFFF,	// Ziel-Hoehe
				0xFFFF,	// Ziel-Breite
				0x0000,	// Ziel-Y
				0x0000,	// Ziel-X
			};

			int [] resetStretchBltMode = {
				0x0400,	// Len = 4 Words
				0x0000,
				0x0701,	// META_SETSTRETCHBLTMODE
				0x0000,
			};

			int [] endOfFile = {
				0x0300,	// Len = 3 Words
				0x0000,
				0x0000,	// META_EOF
			};

			int width = swap( getWidth() );
			int height = swap( getHeight() );

			// Laenge des STRETCHDIB-Records in Words:
			// Bitmap ohne Dateikopf (14 Bytes) plus 28 Bytes Record-Kopf
			long dibRecordWords = ( bmpSize + 14L ) / 2L;
			setWindowExt[3] = height;
			setWindowExt[4] = width;
			// swap reverses all four bytes, so 42 becomes 0x2A000000; hiBytes gives 0x2A00 and
			// loBytes 0x0000, written as 2A 00 00 00, a little-endian 32-bit 42.
			stretchDib[0] = hiBytes( swap( dibRecordWords ) );
			stretchDib[1] = loBytes( swap( dibRecordWords ) );
			// Source size is the bitmap's real pixel size, target size the requested
			// getWidth/getHeight, so the picture is stretched to the requested size.
			stretchDib[6] = swap( _image.getHeight( null ) );
			stretchDib[7] = swap( _image.getWidth( null ) );
			stretchDib[10] = height;
			stretchDib[11] = width;
			// MaxRecord equals the STRETCHDIB length, the largest record.
			metaFileHeader[6] = stretchDib[0];
			metaFileHeader[7] = stretchDib[1];

			// Gesamtgroesse: STRETCHDIB-Record plus 34 Words fuer Header und uebrige Records
			long fileWords = dibRecordWords + 34L;
			metaFileHeader[3] = hiBytes( swap( fileWords ) );
			metaFileHeader[4] = loBytes( swap( fileWords ) );

			writeIntArray( out, metaFileHeader );
			writeIntArray( out, setMapMode );
			writeIntArray( out, setWindowOrg );
			writeIntArray( out, setWindowExt );
			writeIntArray( out, setStretchBltMode );
			writeIntArray( out, stretchDib );

			// Die Bitmap aus der temporaeren Datei in den Ausgabestrom kopieren
			byte [] bytes = new byte[4096];
			// The STRETCHDIB record carries the DIB starting at BITMAPINFOHEADER, so the 14-byte
			// file header is skipped.
			in.read(bytes,0,14);	// BMP-Dateikopf ueberspringen
			int numOfBytesRead = 0;
			try
			{
				while ( (numOfBytesRead = in.read(bytes)) != -1 )
					out.write(bytes,0,numOfBytesRead);
			} 
			catch( EOFException eof )
			{
			}

			writeIntArray( out, resetStretchBltMode );
			writeIntArray( out, endOfFile );

			return true;
		}
		catch( Exception e )
		{
			System.out.println("[ImageToWMF]: ***** EXCEPTION: While converting BMP to WMF : " + e);
			e.printStackTrace();
		}
		return false;
	}

	private long  swap( long val )
	{
		long newIntVal = (val & 0xFF000000 ) >> 24;
		newIntVal += ( val & 0x00FF0000 ) >> 8;
		newIntVal += ( val & 0x0000FF00 ) << 8;
		newIntVal += ( val & 0x000000FF ) << 24;
		return newIntVal;
	}

	/**
	 * Swaps the two bytes of a 16-bit value; e.g. 300 (0x012C) becomes 0x2C01. Higher bits are
	 * dropped.
	 */
	private int swap( int v )
	{
		int wert = (v & 0xFF00) >> 8;
		wert += (v & 0x00FF) << 8;
		return wert;
	}

	// WORDS = 2-Byte-Werte
	private int hiBytes( long val )
	{
		return (int) ((val & 0xFFFF0000) >> 16);
	}

	private int loBytes( long val )
	{
		return (int) (val & 0x0000FFFF);
	}

	private void writeIntArray(
			OutputStream out,
			int [] data )
			throws IOException
	{
		for ( int i=0; i < data.length; i++ )
		{
			// Writes only the low 16 bits of each entry, high byte first; since entries are
			// pre-swapped, 0x0100 emits 01 00, a little-endian 1.
			out.write((data[i] & 0xFF00) >> 8);
			out.write(data[i] & 0x00FF);
		}
	}

}

/*
 * Turns an AWT image into the bytes of a BMP file. The constructor fixes the size and allocates
 * the pixel buffer, then convert grabs the ARGB pixels and writes an 8-bit palette bitmap when
 * fewer than 256 distinct colors occur, otherwise a 24-bit bitmap. Both paths write the 14-byte
 * file header and the 40-byte info header first, then the rows from bottom to top, each padded to
 * four bytes, with the swap helpers turning DataOutputStream's big-endian output into BMP's
 * little-endian fields.
 */
package fenretia;

import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Converteert een java.awt.Image naar een Bitmap
 * die in een WMF-Bestand kan worden gebruikt.
 */
public class ImageToBMP
{
    	private Image _image;

	private int _width;

	private int _height;

	/**
	 * Filled by getPixelMap with one ARGB int per pixel, row after row from the top, width*height
	 * entries.
	 */
	private int [] _pixelMap;

        public ImageToBMP( Image image )
        {
           _image = image;
           // Image.getWidth and getHeight return -1 while the size is not yet known, so the query
           // repeats until both are non-negative.
           do
           {
              _width = _image.getWidth( null );
              _height = _image.getHeight( null );
           }
           while ( _width < 0 || _height < 0 );
           _pixelMap = new int [_width * _height];
        }

	public boolean convert( DataOutputStream out ) throws IOException
	{
                boolean retVal = false;

		// Assignment, not comparison: nothing is written when the pixels cannot be grabbed.
		if ( retVal = getPixelMap() )
		{
                    // convert8Bit returns false before writing any byte, so the 24-bit fallback
                    // starts on an untouched stream.
                    if ( !( retVal = convert8Bit( out ) ) )
                    {
                       retVal = convert24Bit( out );
                    }
		}
                return retVal;
	}

	private boolean convert24Bit( DataOutputStream out )
		throws IOException
	{
		// Rounds each row up to a multiple of four bytes; width 5 gives 15/4*4 = 12, which differs
		// from 15, so 16, leaving one padding byte per row.
		int lineLenBytes = _width * 3 / 4; // Zeilenlaenge in Bytes. Aufgerundet auf ein Vielfaches von 4 Bytes
		lineLenBytes *= 4;
		if ( lineLenBytes != ( _width * 3 ) )
                   lineLenBytes += 4;
		// A 14-byte file header plus a 40-byte info header, with no palette.
		int headerLenBytes = 54;
		int bmpLenBytes = lineLenBytes * _height;
		writeHeader(out,headerLenBytes,bmpLenBytes);
		writeBMPInfoHeader(out,_width,_height,24);
		// Starts past the last row, and each row subtracts the width first, so rows go out
		// bottom-up as a positive BMP height requires.
		int offsIn = (_width * _height);
		for ( int y = _height; y > 0; y-- )
		{
			for ( int pos = 0, offsOut = (offsIn -= _width); pos < _width ; pos++ )
			{
                                int c = _pixelMap[offsOut + pos];
				// A pixel with alpha 0 is written as white.
				if ( (c & 0xFF000000) == 0 )
				{
                                   out.writeByte(0xFF);//blue
                                   out.writeByte(0xFF);//green
                                   out.writeByte(0xFF);//red
				}
				else
				{
                                   // BMP stores each pixel as blue, green, red.
                                   out.writeByte( c &   0x000000FF );//blue
                                   out.writeByte( (c &  0x0000FF00) >> 8 );//green
                                   out.writeByte( (c &  0x00FF0000) >> 16 );//red
				}					
			}
			// Auffuellen
			for ( int p = 0, pAnz = lineLenBytes - (_width * 3); p < pAnz; p++ )
				 out.writeByte( 0 );
		}
                return true;
	}


	/**
	 * Wandelt das Bild in eine 8-Bit/Pixel-BMP-Datei um.
	 * @return true=Erfolg, false=Fehler.
	 */
	private boolean convert8Bit( DataOutputStream out ) 
		throws IOException
	{
                int [] colorsMap = new int [256];
		int colorsMapIdx = 0;

		// Collects distinct colors; reaching 256 aborts, so the table holds at most 255 entries
		// and every pixel's color is in it once the loop ends normally.
		for ( int i = 0; i < (_width * _height) && (colorsMapIdx<colorsMap.length); i++ )
		{
                    boolean gefunden = false;
                    for ( int z = 0; z < colorsMapIdx && !gefunden; z++ )
                    {
                       gefunden = ( colorsMap[z] == _pixelMap[i] );
                    }
                    if ( !gefunden )
                    {
                       colorsMap[colorsMapIdx++] = _pixelMap[i];
                    }
		    if ( colorsMapIdx >= colorsMap.length )
                        return false;
		}

		// Zeilenlaenge in Bytes. Aufgerundet auf ein Vielfaches von 4 Bytes
		int lineLenBytes = _width / 4;
		lineLenBytes *= 4;
		if ( lineLenBytes != _width )
                   lineLenBytes += 4;
		// The headers plus a full 256-entry palette of four bytes each: 14+40+1024 = 1078.
		int headerLenBytes = 40+14+(256*4); 
		int bmpLenBytes = lineLenBytes * _height;
		writeHeader(out,headerLenBytes,bmpLenBytes);
		writeBMPInfoHeader(out,_width,_height,8);
             
                // Pixel-Farbwerte
                int z;
                for ( z = 0 ; z < colorsMapIdx; z++ )
                {
                    if ( (colorsMap[z] & 0xFF000000) == 0 )
                    {
                       out.writeByte(0xFF);    // blue
                       out.writeByte(0xFF);    // green
                       out.writeByte(0xFF);    // red
                       out.writeByte(0);       // reserviert
                    }
                    else
                       out.writeInt(swap(colorsMap[z]&0xFFFFFF));
                }
                // Unused slots are zero-filled so the palette always has the 1024 bytes counted in
                // the header.
                for ( z = colorsMapIdx; z < 256; z++ )
                   out.writeInt(0);
               
		// Pixelmap
		for ( int y = 0, offs = (_width * _height); y < _height; y++ )
		{
			offs -= _width;
			for ( int pos = 0; pos < _width; pos++ )
			{
				int c = _pixelMap[offs + pos];
				// Linear search; the index found is below 255, so it fits the byte.
				for ( int idx = 0; idx < colorsMapIdx; idx++ )
				{
					if ( colorsMap[idx] == c )
					{
						out.writeByte( idx );
						break;
					}
				}
			}
			// Pads the row to lineLenBytes; width 5 pads 3 bytes to reach 8.
			int n = lineLenBytes - _width;
			for ( int i = 0; i < n; i++ )
				out.writeByte( 0 );
		}
                return true;
	}

	/**
	 * Reverses the four bytes of c, so writeInt outputs them little-endian.
	 */
	private int swap( int c )
	{
		int newHexIntVal = (c & 0xFF000000 ) >> 24;
		newHexIntVal += ( c & 0x00FF0000 ) >> 8;
		newHexIntVal += ( c & 0x0000FF00 ) << 8;
		newHexIntVal += ( c & 0x000000FF ) << 24;
		return newHexIntVal;
	}

	/**
	 * Swaps the two bytes; swap((short)1) yields 0x0100, which writeShort writes as 01 00.
	 */
	private int swap( short c )
	{
	  		int newHexIntVal = ( c & 0xff00 ) >> 8;
			newHexIntVal += ( c & 0x00ff ) << 8;
			return (short)newHexIntVal;
	}

	/**
	 * Holt sich die Pixel des Bildes.
	 * @return true=Pixel wurden korrekt geholt, false=Fehler.
	 */
	private boolean getPixelMap()
	{
		// Grabs the whole image into _pixelMap at offset 0 with a scan width of _width, in the
		// default ARGB model.
		PixelGrabber pg =
			new PixelGrabber(
			  _image,
			  0,
			  0,
			  _width,
			  _height,
			  _pixelMap,
			  0,
			  _width );
		// grabPixels blocks until the pixels are delivered; an interrupt counts as failure.
		try { pg.grabPixels(); } catch(InterruptedException e){return false;}

		if( (pg.status() & ImageObserver.ABORT) != 0)
		{
			System.err.println("[ImageToBmp]: ***** ERROR: Cannot get image pixel data.");
			return false;
		}
		return true;
	}

        /**
         * Schreibt den BMP-Header.
         */
	private void writeHeader(
            DataOutputStream out,
            int headerLenBytes,
            int bmpLenBytes )
                throws IOException
	{
		out.writeByte(0x42);   // 'B'
		out.writeByte(0x4D);   // 'M'
		// Total file size: the headers plus the pixel data.
		out.writeInt( swap(headerLenBytes + bmpLenBytes) );            // Bitmap Laenge
		// Two reserved two-byte fields.
		out.writeInt( 0 );                         // 2 x Reserviert = 0
		// Offset at which the pixel data starts, equal to the header length.
		out.writeInt( swap(headerLenBytes) );   // Startoffs der Pixel
	}
	
	/**
	 * BITMAPINFOHEADER nach Windows Standard
	 */
	private void writeBMPInfoHeader(
			DataOutputStream out,
			int width,
			int height,
			int bitCount )
			throws IOException
	{
		// The fields sum to 40 bytes: three ints, two shorts and six ints.
		out.writeInt(swap(40));						 // Laenge des Headers = 40 Bytes
		out.writeInt(swap(width));			 // Bild-Breite
		out.writeInt(swap(height));			 // Bild-Hoehe
		out.writeShort(swap((short)1));				 // = 1
		out.writeShort(swap((short)bitCount));	// 24=16.7 Mil, 8=256 Farben, 4=16 Farben, 1=Mono.
		// Zero compression means uncompressed; a zero color count means the full palette for the
		// bit depth.
		out.writeInt( 0 );					 // Kompressionsverfahren = 0
		out.writeInt( 0 );					 // Bildgroesse in Bytes = 0
		out.writeInt( 0 );					 // Aufloesung = 0
		out.writeInt( 0 );					 // Aufloesung = 0
		out.writeInt( 0 );					 // Anz Farben = 0
		out.writeInt( 0 );					 // Anz wichtiger Farben = 0
	}
}

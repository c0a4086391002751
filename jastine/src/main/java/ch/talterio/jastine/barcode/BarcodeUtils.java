package ch.talterio.jastine.barcode;

import ch.talterio.jfw.JfwApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

/**
 * Diese Klasse beinhaltet die von mehreren Klassen benoetigten generischen Methoden.
 */
public class BarcodeUtils
{
	static final Logger	LOG		= Logger.getLogger( "barcode.factory.JstBarcodeUtils" );
	static final boolean	DEBUG	= false;
	private static final int	MAX_DECOMPRESSED_SIZE	= 200000;

	/**
	 * Liest einen long wert aus einem BLOB, d.h. aus mehreren bytes. Nur Arrays mit 3 oder 4 Bytes werden
	 * ausgewertet, fuer andere Laengen ergibt die Methode 0.
	 * 
	 * @param bytes
	 *        bytes, die den Long darstellen
	 * @return long, den die bytes enthalten
	 */
	public static final long bytesToLong( byte[] bytes )
	{
		long result = 0;
		// 4 Byte gross (long)
		if ( bytes.length == 4 )
		{
			// Little-endian is tried first. The multiplication runs in int, so a top byte of 0x80
			// or more overflows to a negative value, which the range check below also catches.
			result = result + toUnsignedInt( bytes[3] ) * 256 * 256 * 256 + toUnsignedInt( bytes[2] ) * 256 * 256
				+ toUnsignedInt( bytes[1] ) * 256 + toUnsignedInt( bytes[0] );
			// Werte muessen < 100'000 sein
			if ( result > 100000 || result < 0 )
			{
				// Out of range, so the bytes are read again as big-endian. For example, {0,0,1,2}
				// gives 33619968 read little-endian and 258 read big-endian.
				result = 0 + toUnsignedInt( bytes[0] ) * 256 * 256 * 256 + toUnsignedInt( bytes[1] ) * 256 * 256
					+ toUnsignedInt( bytes[2] ) * 256 + toUnsignedInt( bytes[3] );
			}

		}
		// 3 Byte gross (int)
		if ( bytes.length == 3 )
		{
			result = result + toUnsignedInt( bytes[2] ) * 256 * 256 + toUnsignedInt( bytes[1] ) * 256
				+ toUnsignedInt( bytes[0] );
			// Werte muessen < 100'000 sein
			if ( result > 100000 || result < 0 )
			{
				result = 0 + toUnsignedInt( bytes[0] ) * 256 * 256 + toUnsignedInt( bytes[1] ) * 256
					+ toUnsignedInt( bytes[2] );
			}

		}

		// Arrays of any other length fall through and give 0.
		return result;
	}

	/**
	 * ermoeglicht das Kopieren des byte-Arrays, ausgehend von einer Startposition und endet, exklusiv, bei einer
	 * bestimmten Position. Ist end -1, so wird bis zum vorletzten Byte kopiert.
	 * 
	 * @param start
	 *        Startindex
	 * @param end
	 *        Endindex
	 * @param in
	 *        zu lesendes bytearray
	 * @return byte-Array ohne die definierte Kennung
	 */
	public static final byte[] copyRange( int start, int end, byte[] in )
	{
		if ( end == -1 )
		{
			// With end -1 the last byte is left out, because end is exclusive.
			end = in.length - 1;
		}
		// If end is less than start, the array size is negative and creating it throws.
		byte[] copy = new byte[end - start];
		for ( int p = start; p < end; p++ )
		{
			copy[p - start] = in[p];
		}
		return copy;
	}

	/**
	 * Umwandeln einer Integerzahl in das Intel-Format (little endian), 4 Bytes lang. Negative zahlen ergeben falsche
	 * ergebnisse! Gedacht ist die methode zum umwandeln von Zeigern.
	 * 
	 * @param integer
	 * @return bytearray in intel format
	 */
	public static final byte[] longToBytes( long integer )
	{
		// Values of 2^32 or more lose their upper bits in the byte cast. For example, 258 gives
		// {2,1,0,0}.
		byte[] bytes = new byte[4];
		long rest = 0;

		// Höchstwertiges byte
		bytes[3] = (byte) ( integer / 256 / 256 / 256 );
		rest = integer % ( 256 * 256 * 256 );

		// 2.Höchstwertiges byte
		bytes[2] = (byte) ( rest / ( 256 * 256 ) );
		rest = rest % ( 256 * 256 );

		// 3.Höchstwertiges byte
		bytes[1] = (byte) ( rest / 256 );
		// niederwertiges byte
		rest = rest % 256;
		bytes[0] = (byte) rest;
		return bytes;
	}

	/**
	 * Wandle die bytes um bis 0-byte. Das 0-byte zaehlt NICHT zum string.
	 * 
	 * @param bytes
	 * @return String bis zum ersten 0-byte
	 */
	public static String nullTerminatedToString( byte[] bytes )
	{
		StringBuffer buf = new StringBuffer();
		for ( int p = 0; p < bytes.length && bytes[p] != 0; p++ )
		{
			buf.append( (char) bytes[p] );
		}
		return new String( buf );
	}

	/**
	 * wandelt einen String in Byte-Array um
	 * 
	 * @param String
	 *        charSet
	 * @param String
	 *        in
	 * @return byte-array
	 * @throws BarcodeException
	 */
	public static byte[] stringToBytes( String in, String charSet ) throws BarcodeException
	{

		// Null input gives null instead of an exception.
		if ( in == null )
			return null;
		byte[] result;
		try
		{
			result = in.getBytes( charSet );
		}
		catch ( Exception exc )
		{
			throw new BarcodeException( "Can not convert byteArray to String: invalid charset :" + charSet );
		}
		return result;
	}

	/**
	 * Wandelt byte-Array in String um
	 * 
	 * @param byte[]
	 *        in
	 * @param String
	 *        charSet
	 * @return String
	 * @throws BarcodeException
	 */
	public static String bytesToString( byte[] in, String charSet ) throws BarcodeException
	{
		if ( in == null )
			return null;
		String result;
		try
		{
			result = new String( in, charSet );
		}
		catch ( Exception exc )
		{
			throw new BarcodeException( "Can not convert String to byteArray: invalid charset :" + charSet );
		}
		return result;
	}
	/**
	 * @param in does the compression with deflate algorithem
	 * @return compressed bytearray with the result
	 */
	public static byte[] compress( byte[] in )
	{
		// The buffer is at least 64 bytes, so every deflate call has room to write output, even
		// for empty input.
		byte[] result = new byte[Math.max( in.length, 64 )];
		int compressedLen;
		int modus = Deflater.DEFAULT_COMPRESSION;
		if (JfwApplication.isFastMode())
			modus = Deflater.BEST_SPEED;
		Deflater deflate = new Deflater(modus);
		deflate.setInput( in );
		deflate.finish();
		// so lange lesen, bis alles komprimiert ist
		ByteArrayOutputStream compressedBytes = new ByteArrayOutputStream();
		// One deflate call may not give all the output, so the loop runs until the stream reports
		// finished.
		while ( !deflate.finished() )
		{
			compressedLen = deflate.deflate( result );
			compressedBytes.write( result, 0, compressedLen );
		}
		deflate.end();
		return compressedBytes.toByteArray();
	}

	/**
	 * @param in
	 *        komprimiertes bytearray (deflate oder ZIP-Container)
	 * @return decompressed bytearray with the result
	 * @throws BarcodeException
	 */
	public static byte[] decompress( byte[] in ) throws BarcodeException
	{
		try
		{
			// FIXME nicht beliebige Decompressgrössen unterstützt
			byte[] result = new byte[MAX_DECOMPRESSED_SIZE];
			int decompressedLen;
			Inflater inflate = new Inflater();
			inflate.setInput( in, 0, in.length );
			// There is only one inflate call into a fixed buffer, so any output beyond
			// MAX_DECOMPRESSED_SIZE is not returned.
			decompressedLen = inflate.inflate( result );
			// kopieren ins richtige Array
			byte[] decompressedBytes = new byte[decompressedLen];
			for ( int p = 0; p < decompressedLen; p++ )
			{
				decompressedBytes[p] = result[p];
			}
			inflate.end();
			return decompressedBytes;
		}
		catch ( DataFormatException exc )
		{
			// normale datenexeption, nun noch schaun, ob eine zip-datei vorliegt
			LOG.info( exc + " --> eventuell handelt es sich um einen ZIP-Container!" );
		}
		// This is reached only when the data is not a valid deflate stream, and it is then read as
		// a ZIP container.
		ByteArrayInputStream input = new ByteArrayInputStream( in );
		ZipInputStream zip = new ZipInputStream( input );
		ZipEntry entry = null;
		try
		{
			byte[] buffer = new byte[2048];
			int len = 0;
			Vector entries = new Vector();
			int size = 0;
			StringBuffer filenames = new StringBuffer();
			// FIXME file-errors abfangen!!!
			while ( ( entry = zip.getNextEntry() ) != null )
			{
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				while ( ( len = zip.read( buffer ) ) > 0 )
				{
					// The limit applies to the sum of all entries so far plus the current one.
					if ( size + output.size() + len > MAX_DECOMPRESSED_SIZE )
					{
						throw new BarcodeException( "Dateninhalt l\u00e4sst sich nicht dekomprimieren --> Filegr\u00f6sse zu gross!" );
					}
					output.write( buffer, 0, len );
				}
				output.close();
				entries.add( output.toByteArray() );
				size = size + output.size();
				filenames.append( output );
			}
			// The entries are joined in the order they appear in the container.
			byte[] content = new byte[size];
			int copy = 0;
			for ( int p = 0; p < entries.size(); p++ )
			{
				byte[] part = (byte[]) entries.elementAt( p );
				System.arraycopy( part, 0, content, copy, part.length );
				copy = copy + part.length;
			}
			// A container with no entries, or only empty ones, counts as a failure.
			if ( content.length == 0 )
			{
				throw new BarcodeException( "Dateninhalt l\u00e4sst sich nicht dekomprimieren --> Filegr\u00f6sse = 0!" );
			}
			else
			{
				return content;
			}
		}
		catch ( IOException exc )
		{
			throw new BarcodeException( "Can not decompress the bytestream", exc );
		}
	}

	private static int toUnsignedInt( byte in )
	{
		// This maps -128..-1 to 128..255.
		if ( in < 0 )
		{
			// negative werte umwandeln
			return (int) in + 256;
		}
		return in;
	}
}

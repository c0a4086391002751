package ch.talterio.jastine.barcode;

import ch.talterio.jfw.util.CommonUtils;

import java.util.Arrays;
import java.util.Set;

/**
 * Kapselt die wichtigsten Daten der Nachricht aus dem Barcode. version, manufacturer, datatype, product, subtype und objectid
 * bilden eine Einheit.
 */

public class BarcodeMessage
{
	private Character	version;
	private Manufacturer	manufacturer;
	private DataType	dataType	= DataType.DEFAULT;
	private Product		product;
	private String		subtype;
	private String		objectId;
	/**
	 * Attributes stay null and size stays 0 until set. Neither is checked anywhere in this class.
	 */
	private Set			attributes	= null;
	private long		size		= 0;
	// Inhalt der Nachricht
	private String		content;
	// Teile einer mehrteiligen Nachricht
	private Object[]	chunks;

	/**
	 * @return Returns the version.
	 */
	public Character getVersion()
	{
		return version;
	}

	/**
	 * @param version
	 *        The version to set.
	 */
	public void setVersion( Character version )
	{
		this.version = version;
	}

	/**
	 * @return Returns the manufacturer.
	 */
	public Manufacturer getManufacturer()
	{
		return manufacturer;
	}

	/**
	 * @param manufacturer
	 *        The manufacturer to set.
	 */
	public void setManufacturer( Manufacturer manufacturer )
	{
		this.manufacturer = manufacturer;
	}

	/**
	 * @return Returns the dataType.
	 */
	public DataType getDataType()
	{
		return dataType;
	}

	/**
	 * @param dataType
	 *        The dataType to set.
	 */
	public void setDataType( DataType dataType )
	{
		this.dataType = dataType;
	}

	/**
	 * @return Returns the product.
	 */
	public Product getProduct()
	{
		return product;
	}

	/**
	 * @param product
	 *        The product to set.
	 */
	public void setProduct( Product product )
	{
		this.product = product;
	}

	/**
	 * @return Returns the subtype.
	 */
	public String getSubtype()
	{
		return subtype;
	}

	/**
	 * @param subtype
	 *        The subtype to set.
	 */
	public void setSubtype( String subtype )
	{
		this.subtype = subtype;
	}

	/**
	 * @return Returns the objectId.
	 */
	public String getObjectId()
	{
		return objectId;
	}

	/**
	 * @param objectId
	 *        The objectId to set.
	 */
	public void setObjectId( String objectId )
	{
		this.objectId = objectId;
	}

	/**
	 * @return Returns the size.
	 */
	public long getSize()
	{
		return size;
	}

	/**
	 * @param size
	 *        The size to set.
	 */
	public void setSize( long size )
	{
		this.size = size;
	}

	/**
	 * @return Nutzdaten aller Teile zusammengefügt, oder null, wenn noch keine vorliegen
	 */
	public byte[] getPayload()
	{
		// kommt noch nichts, dann ists uninteressant
		if ( chunks == null )
		{
			return null;
		}
		// All parts must be present, so check isComplete() first. The parts are joined in
		// part-number order: parts of 3 and 5 bytes give 8 bytes, with the second part starting at
		// index 3.
		int length = 0;
		for ( int p = 0; p < chunks.length; p++ )
		{
			length = length + ( (byte[]) chunks[p] ).length;
		}
		byte[] payload = new byte[length];
		int copy = 0;
		for ( int p = 0; p < chunks.length; p++ )
		{
			byte[] chunk = (byte[]) chunks[p];
			System.arraycopy( chunk, 0, payload, copy, chunk.length );
			copy = copy + chunk.length;
		}
		return payload;
	}

	/**
	 * @param payload
	 *        Nutzdaten kommen von PDF417-Package
	 */
	public void setPayload( byte[] payload )
	{
		// Treats the message as a single part. This throws if parts were already set with another
		// part count, and otherwise replaces the one part.
		setPayloadPart( payload, 1, 1 );
	}

	/**
	 * partNo is 1-based and runs from 1 to partCount. Every call must pass the count of the first
	 * call: after (p, 1, 3), a call with count 2 throws. A repeated part number overwrites that
	 * part. Returns whether every part is now present.
	 */
	public boolean setPayloadPart( byte[] payload, int partNo, int partCount )
	{
		if ( partCount < 1 || partNo < 1 || partNo > partCount
			|| ( chunks != null && chunks.length != partCount ) )
		{
			throw new IllegalArgumentException( "Ung\u00fcltige Teilnummer " + partNo + " von " + partCount );
		}
		if ( chunks == null )
		{
			chunks = new Object[partCount];
		}
		chunks[partNo - 1] = payload;
		return isComplete();
	}

	/**
	 * Es wird überprüft, ob jedes gewünschte Chunk-Objekt mit Inhalt gefüllt ist.
	 * 
	 * @return wahr, wenn die Nachricht komplett ist
	 */
	public boolean isComplete()
	{
		// Call only after a part has been set, since chunks is still null before that.
		for ( int p = 0; p < chunks.length; p++ )
		{
			if ( chunks[p] == null )
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * @return Returns the content.
	 */
	public String getContent()
	{
		return content;
	}

	/**
	 * @param content
	 *        The content to set.
	 */
	public void setContent( String content )
	{
		this.content = content;
	}

	/**
	 * @param attributes
	 *        The attributes to set.
	 */
	public void setAttributes( Set attributes )
	{
		this.attributes = attributes;
	}

	/**
	 * @return Returns the attributes.
	 */
	public Set getAttributes()
	{
		return attributes;
	}

	/**
	 * Compares the header fields, size, content and joined payload. Attributes are not compared.
	 * Two messages without any parts count as equal in payload, because both sides give null.
	 */
	public boolean equals( Object object )
	{
		if ( object instanceof BarcodeMessage )
		{
			BarcodeMessage other = (BarcodeMessage) object;
			if ( !CommonUtils.isEqual( other.getVersion(), getVersion() ) )
			{
				return false;
			}
			if ( !CommonUtils.isEqual( other.getManufacturer(), getManufacturer() ) )
			{
				return false;
			}
			if ( !CommonUtils.isEqual( other.getDataType(), getDataType() ) )
			{
				return false;
			}
			if ( !CommonUtils.isEqual( other.getProduct(), getProduct() ) )
			{
				return false;
			}
			if ( !CommonUtils.isEqual( (Object) other.getSubtype(), (Object) getSubtype() ) )
			{
				return false;
			}
			if ( !CommonUtils.isEqual( (Object) other.getObjectId(), (Object) getObjectId() ) )
			{
				return false;
			}
			if ( other.getSize() != getSize() )
			{
				return false;
			}
			if ( !CommonUtils.isEqual( (Object) other.getContent(), (Object) getContent() ) )
			{
				return false;
			}
			if ( !Arrays.equals( other.getPayload(), getPayload() ) )
			{
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * isXML prüft, ob m_Content in xml-Form vorliegt
	 * 
	 * @return true, wenn content ein xml darstellt
	 */
	public boolean isXml()
	{
		// Content must be set. Only the prefix counts, so XML without an "<?xml" declaration is
		// reported as not XML.
		if ( getContent().startsWith( "<?xml" ) )
		{
			return true;
		}
		return false;
	}

	/**
	 * Die Methode gibt Informationen zurück, die eine Barcode-Message identifizieren.
	 * 
	 * @return Beschreibung der Kopfdaten
	 */
	public String describeHeader()
	{
		// Only the header fields are listed, not the content or payload. Unset fields print as
		// "null".
		StringBuffer buf = new StringBuffer();
		buf.append( "Version        " + version + "\n" );
		buf.append( "Hersteller     " + manufacturer + "\n" );
		buf.append( "Datenart       " + dataType + "\n" );
		buf.append( "Produkt        " + product + "\n" );
		buf.append( "Unterart       " + subtype + "\n" );
		buf.append( "Objektkennung  " + objectId + "\n" );
		buf.append( "Gr\u00f6sse         " + size + "\n" );
		return buf.toString();
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append( describeHeader() );
		buf.append( "Inhalt\n" + content );
		return buf.toString();
	}
}

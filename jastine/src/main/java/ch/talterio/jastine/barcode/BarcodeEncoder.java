package ch.talterio.jastine.barcode;

/** Turns the barcode XML into the binary data of the payload. */
public interface BarcodeEncoder {

	/** The character encoding the XML is written in. */
	String getEncoding();

	/** Encodes the XML text into the payload's binary data. */
	void encode(BarcodePayload payload, String xml) throws BarcodeRegistrationException;
}

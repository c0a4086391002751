/*
 * Mutable bean that carries a barcode's binary data together with its encoding mode, context,
 * client info, subject, info text and rules; a BarcodeEncoder writes the data into it. Only the
 * encoding mode has a starting value, and every other field stays null until it is set.
 */
package ch.talterio.jastine.barcode;

import java.util.Set;

/** The data a barcode carries: its binary data and what it is made for. */
public class BarcodePayload {

	/**
	 * DEFAULT unless set, so an unconfigured payload is not marked as compressed.
	 */
	private EncodingMode encodingMode = EncodingMode.DEFAULT;
	private BarcodeContext context;
	private String infoText;
	private ClientInfo clientInfo;
	private String subject;
	private Set<?> rules;
	private byte[] binaryData;

	public EncodingMode getEncodingMode() {
		return encodingMode;
	}

	public void setEncodingMode(EncodingMode encodingMode) {
		this.encodingMode = encodingMode;
	}

	public BarcodeContext getContext() {
		return context;
	}

	public void setContext(BarcodeContext context) {
		this.context = context;
	}

	public String getInfoText() {
		return infoText;
	}

	public void setInfoText(String infoText) {
		this.infoText = infoText;
	}

	public ClientInfo getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(ClientInfo clientInfo) {
		this.clientInfo = clientInfo;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Set<?> getRules() {
		return rules;
	}

	public void setRules(Set<?> rules) {
		this.rules = rules;
	}

	public byte[] getBinaryData() {
		return binaryData;
	}

	public void setBinaryData(byte[] binaryData) {
		// Stores the caller's array itself, not a copy.
		this.binaryData = binaryData;
	}
}

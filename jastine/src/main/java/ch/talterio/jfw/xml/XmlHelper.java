/*
 * Parses XML text into a DOM document and runs XSLT transformations whose output is returned as a
 * string. Both public transform methods wrap their input as a JAXP Source and go through one
 * private transform. That method finds the stylesheet by trying a URL, then a classpath resource,
 * then a file path, and fails with an IOException when none of them fits.
 */
package ch.talterio.jfw.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML helpers: parsing text into a DOM document and XSLT transformations with a stylesheet given
 * as URL, classpath resource or file path.
 */
public final class XmlHelper {

	private XmlHelper() {
	}

	/** Parses XML text (namespace aware, no external entities). */
	public static Document parse(String xml) throws SAXException, ParserConfigurationException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// The features are set on the factory before the builder is created, because a builder
		// takes the factory's settings at the moment it is made.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/** Transforms the document with the stylesheet and returns the result text. */
	public static String transformDocument(Document doc, String stylesheet, ErrorListener listener)
			throws TransformerException, IOException {
		return transform(new DOMSource(doc), stylesheet, listener);
	}

	/** Transforms the XML bytes with the stylesheet and returns the result text. */
	public static String transformBytes(byte[] xml, String stylesheet, ErrorListener listener)
			throws TransformerException, IOException {
		return transform(new StreamSource(new ByteArrayInputStream(xml)), stylesheet, listener);
	}

	private static String transform(Source source, String stylesheet, ErrorListener listener)
			throws TransformerException, IOException {
		TransformerFactory factory = TransformerFactory.newInstance();
		// The factory reports errors in compiling the stylesheet and the transformer reports
		// errors while transforming, so the listener is set on both; without a listener, JAXP's
		// default reporting applies.
		if (listener != null) {
			factory.setErrorListener(listener);
		}
		Transformer transformer = factory.newTransformer(stylesheetSource(stylesheet));
		if (listener != null) {
			transformer.setErrorListener(listener);
		}
		StringWriter out = new StringWriter();
		transformer.transform(source, new StreamResult(out));
		return out.toString();
	}

	private static Source stylesheetSource(String stylesheet) throws IOException {
		// A colon and slash after at least two characters marks a URL, for example "file:/x.xsl"
		// (index 4); "C:/x.xsl" (index 1) goes on to the classpath and file lookups.
		if (stylesheet.indexOf(":/") > 1) {
			return new StreamSource(stylesheet);
		}
		// Class loader resource names have no leading slash, so "/xsl/a.xsl" is looked up as
		// "xsl/a.xsl".
		URL resource = XmlHelper.class.getClassLoader()
				.getResource(stylesheet.startsWith("/") ? stylesheet.substring(1) : stylesheet);
		if (resource != null) {
			return new StreamSource(resource.toExternalForm());
		}
		File file = new File(stylesheet);
		if (file.isFile()) {
			return new StreamSource(file);
		}
		throw new IOException("Stylesheet not found: " + stylesheet);
	}
}

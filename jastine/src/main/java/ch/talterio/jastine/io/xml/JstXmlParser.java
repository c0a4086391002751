/*
 * Parses the decrypted XML of a tax file into a DOM document with entity expansion, external
 * entities, external DTD loading and XInclude switched off. Every failure comes back as a
 * JstException whose message tells a parser setup problem, unreadable XML or an I/O error apart.
 */
package ch.talterio.jastine.io.xml;

import ch.talterio.jastine.io.JstException;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the XML of a tax file into a DOM document.
 */
public class JstXmlParser {

	public Document parse(JstXmlReader reader) throws JstException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			// A parser that does not know one of these features throws
			// ParserConfigurationException, reported as "No XML parser".
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			InputSource source = new InputSource(reader.open());
			// The system id lets relative references resolve against the file and names it in
			// parse errors.
			source.setSystemId(reader.getFile().toURI().toString());
			DocumentBuilder builder = factory.newDocumentBuilder();
			// errors are reported by the exception only, not printed
			builder.setErrorHandler(new DefaultHandler() {
				@Override
				public void fatalError(SAXParseException e) throws SAXException {
					throw e;
				}

				@Override
				public void error(SAXParseException e) throws SAXException {
					throw e;
				}
			});
			// The reader is not closed here; its owner releases the stream with
			// JstXmlReader.close.
			return builder.parse(source);
		} catch (ParserConfigurationException e) {
			throw new JstException("No XML parser", e);
		} catch (SAXException e) {
			throw new JstException("Not a readable XML file: " + reader.getFile(), e);
		} catch (IOException e) {
			throw new JstException("Cannot read " + reader.getFile(), e);
		}
	}
}

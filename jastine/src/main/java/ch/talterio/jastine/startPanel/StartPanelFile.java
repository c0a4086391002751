/*
 * Represents a file that can lazily determine from its XML content whether it is marked
 * accomplished, with a fetched flag recording that the state is already known. Setting
 * accomplished also marks the file as fetched, so a later fetch call skips parsing.
 */
package ch.talterio.jastine.startPanel;

import ch.talterio.jastine.io.JstException;
import ch.talterio.jastine.io.xml.JstXmlParser;
import ch.talterio.jastine.io.xml.JstXmlReader;
import ch.talterio.jfw.io.JfwFile;
import ch.talterio.jfw.util.StringUtil;

import java.io.File;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class StartPanelFile extends JfwFile {

	static final Logger LOG = Logger.getLogger( "jastine.gui.startPanel.JstStartPanelFile");
	private boolean accomplished=false;

	private boolean fetched=false;

	public StartPanelFile(final File dateiStruktur) {
		super(dateiStruktur); 
	}

	public boolean isAccomplished() {
		return accomplished;
	}

	public synchronized void setAccomplished(boolean accomplished) {
		this.accomplished = accomplished;
		this.setFetched(true);
	}
	
	public synchronized boolean isFetched() {
		return fetched;
	}

	private synchronized void setFetched(boolean fetched) {
		this.fetched = fetched;
	}
	
	/**
	 * Parses the file and selects every Value attribute of DataElement nodes with the given ID.
	 * Accomplished is set if any of those values passes StringUtil.isTrue. A file without such a
	 * node stays not accomplished but is still marked fetched.
	 */
	public void fetchAccomplishedState() {
		if ( this.isFetched() ) {
			LOG.debug("Skipping fetchAccomplishedState() cause ists already done: " + this.getAbsolutePath() );
			return;
		}
		JstXmlReader jstXmlReader = new JstXmlReader(this); 
		try {
			Document document = (new JstXmlParser()).parse(jstXmlReader);
			XPathFactory xFactory = XPathFactory.newInstance(); 
			XPath xPath = xFactory.newXPath();
			XPathExpression xPathExpr = xPath.compile("//DataElement[@ID='MDT_DSterkAbgeschlossen']/@Value");
			NodeList result=(NodeList)xPathExpr.evaluate(document, XPathConstants.NODESET);
			// Accomplished is only ever set to true here, never reset to false.
			for (int i=0; i<result.getLength();++i) {
				if (StringUtil.isTrue(result.item(i).getNodeValue())) {
					this.setAccomplished(true);
				}
			}
			this.setFetched(true); //action is done
		} catch (JstException e) {
			// After a parse or XPath error, fetched stays false, so a later call tries again.
			LOG.error("Error while fetching accomplished state: " , e); return;
		} catch (XPathExpressionException e) {
			LOG.error("Parse error while fetching accomplished state: " , e); return;
		}
		finally {
			// The reader is closed on every path, including the early return after a failure.
			if (jstXmlReader != null) {
				jstXmlReader.close();
			}
		}
	}
}

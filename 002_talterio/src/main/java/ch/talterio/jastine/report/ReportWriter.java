package ch.talterio.jastine.report;

import ch.talterio.common.xml.AbstractNodeHandler;
import ch.talterio.jastine.element.ContainerElement;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * Writes the report of an import (program 002): its node handler walks the client's data against
 * the new return, each line goes to the log (debug).
 */
public class ReportWriter {

	private static final Logger LOG = Logger.getLogger(ReportWriter.class);

	private AbstractNodeHandler processor;

	public void setProcessor(AbstractNodeHandler processor) {
		this.processor = processor;
	}

	/**
	 * setProcessor must be called first. The handler walks the data before its lines are read and
	 * logged at debug level.
	 */
	public void write(Node formDataNode, ContainerElement target) {
		processor.handle(formDataNode, target);
		for (String line : processor.getLines()) {
			LOG.debug(line);
		}
	}
}

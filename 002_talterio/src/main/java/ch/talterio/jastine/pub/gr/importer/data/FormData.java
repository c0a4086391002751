package ch.talterio.jastine.pub.gr.importer.data;

import ch.talterio.jastine.persistence.document.AttachmentContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One client file of the import of several clients (program 002): its content (the tax model's
 * XML), whether it is a tax return, and the client's name and registration number.
 */
public class FormData {

	private final File file;
	private final byte[] content;
	private Document xml;

	/** Reads the file of the context; an unreadable file throws. */
	public FormData(AttachmentContext document) throws ImportExportException {
		// Kept for getFileName and getPath, which getName and getIdentifier fall back on.
		file = document.getFile();
		try {
			InputStream in = ch.talterio.jastine.persistence.document.DocumentManager.read(file);
			// The stream is closed even when reading fails; an IOException is wrapped below.
			try {
				content = in.readAllBytes();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new ImportExportException("cannot read " + file, e);
		}
		try {
			DocumentBuilderFactory dbf = ch.talterio.jastine.persistence.file.DefaultFileSaver.xmlFactory();
			dbf.setNamespaceAware(true);
			// Parsed from the bytes already read, so getContent returns exactly what was parsed
			// and the file is read only once.
			xml = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(content));
		} catch (Exception e) {
			xml = null; // not XML: hasValidFormat() is false
		}
	}

	/** Whether the file holds the data of a tax return (XML with StEDaten). */
	public boolean hasValidFormat() {
		return xml != null && xml.getDocumentElement() != null
				&& xml.getDocumentElement().getElementsByTagName("StEDaten").getLength() > 0;
	}

	/**
	 * Whether the client has only the master data: no table of the return (securities, debts,
	 * real estate ...) holds a row, so there are no areas to choose.
	 */
	public boolean isSimpleMandant() {
		// Counts Row elements at any depth, detail tables inside rows included; a file that is no
		// XML counts as simple.
		return xml == null || xml.getElementsByTagName("Row").getLength() == 0;
	}

	/** The company name (MDT_CName1), else the file name. */
	public String getName() {
		String name = value("MDT_CName1");
		// A blank name counts as missing; a name that is kept is returned untrimmed.
		return name == null || name.trim().length() == 0 ? getFileName() : name;
	}

	/** The client's registration number (MDT_CRegNr), else the file name. */
	public String getIdentifier() {
		String nr = value("MDT_CRegNr");
		// Same rule as getName: a blank number counts as missing.
		return nr == null || nr.trim().length() == 0 ? getFileName() : nr;
	}

	public String getFileName() {
		return file.getName();
	}

	public String getPath() {
		return file.getAbsolutePath();
	}

	/** The file's content (the tax model's XML). */
	public byte[] getContent() {
		return content;
	}

	private String value(String id) {
		Node root = xml == null ? null : xml.getDocumentElement();
		// The first DataElement with the ID anywhere below the root wins.
		return root == null ? null : XmlUtil.readValue(root, "DataElement", id);
	}
	/** The root element of the client's data, null when the file is no XML. */
	public Node getRootNode() {
		return xml == null ? null : xml.getDocumentElement();
	}

	/** The declaration type of the client's return (MDT_NArt, 11 to 15; 0 when missing). */
	public int getType() {
		String type = value("MDT_NArt");
		try {
			// Parsed as a number and truncated toward zero: "12.0" and "12.7" both give 12; text
			// that is no number gives 0.
			return type == null ? 0 : (int) Double.parseDouble(type);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The rows (Row elements) of the table with the ID, in their order; none when it is missing. */
	public Iterator getRows(String table) {
		// No XML means a null root, which yields no rows.
		return getChildRows(getRootNode(), table);
	}

	/** The rows of the table with the ID below the node (e.g. a detail table inside a row). */
	public Iterator getChildRows(Node node, String table) {
		List<Node> rows = new ArrayList<Node>();
		if (node instanceof Element) {
			// Searches all descendants in document order, so the first table with the ID at any
			// depth is used, even one nested in a row.
			org.w3c.dom.NodeList tables = ((Element) node).getElementsByTagName("Table");
			for (int i = 0; i < tables.getLength(); i++) {
				Element t = (Element) tables.item(i);
				if (table.equals(t.getAttribute("ID"))) {
					// Only direct Row children: rows of detail tables inside these rows are not
					// included.
					for (Node n = t.getFirstChild(); n != null; n = n.getNextSibling()) {
						if (n instanceof Element && "Row".equals(n.getNodeName())) {
							rows.add(n);
						}
					}
					break;
				}
			}
		}
		return rows.iterator();
	}
}

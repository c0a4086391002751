/*
 * Shared base for tax model serializers that reads header attributes from the StE root element of
 * a DOM document and compares them with a tax model. Each read method takes the first StE element.
 * Any failure, such as a missing StE element or a non-numeric year, becomes a logged
 * SerializationException. The match methods combine these reads with the model's canton, program
 * type and tax year, and with the version a subclass reports through getVersion.
 */
package ch.talterio.jastine.persistence;

import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jfw.Version;
import ch.talterio.jfw.tools.Tools;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Hilfsklasse für konkrete TaxModelSerializer.
 */
public abstract class AbstractTaxModelSerializer implements TaxModelSerializer {

	static final Logger logger = Logger.getLogger("jastine.persistence.file.JstAbstractTaxModelSerializer");

	/**
	 * Liest den kanton aus einem Dokument.
	 */
	@Override
	public String readCanton(Document document) throws SerializationException {
		String value = null;
		try {
			// item(0) is null when there is no StE element, and the resulting NullPointerException
			// is reported as a SerializationException. A missing Kanton attribute only yields an
			// empty string.
			value = ((Element) document.getElementsByTagName("StE").item(0)).getAttribute("Kanton");
		} catch (Exception e) {
			String msg = "Staat could not be found in document";
			logger.error(msg, e);
			throw new SerializationException(msg, e);
		}
		return value;
	}

	/**
	 * Liest den Programmtyp aus einem Dokument.
	 */
	@Override
	public int readProgramType(Document document) throws SerializationException {
		int value = 0;
		String stringValue = null;
		try {
			stringValue = ((Element) document.getElementsByTagName("StE").item(0)).getAttribute("Programmtyp");
			// the tax model's own files name it "Typ"
			if (stringValue.isEmpty()) {
				stringValue = ((Element) document.getElementsByTagName("StE").item(0)).getAttribute("Typ");
			}
			try {
				// A numeric value is used as is. Otherwise a non-empty value other than NP maps to
				// 2, and an empty value or NP maps to 1. For example, 3 gives 3, X gives 2 and an
				// absent attribute gives 1.
				value = Integer.parseInt(stringValue);
			} catch (NumberFormatException e) {
				if (Tools.isNotEmpty(stringValue) && !"NP".equals(stringValue)) {
					value = 2;
				} else {
					value = 1;
				}
			}
		} catch (Exception e) {
			String msg = "Type could not be found in document";
			logger.error(msg, e);
			throw new SerializationException(msg, e);
		}
		return value;
	}

	/**
	 * Liest das Steuerjahr aus einem Dokument.
	 */
	@Override
	public int readTaxYear(Document document) throws SerializationException {
		int value = 0;
		try {
			value = Integer.parseInt(((Element) document.getElementsByTagName("StE").item(0)).getAttribute("Jahr"));
		} catch (Exception e) {
			String msg = "Steuerjahr could not be found in document";
			logger.error(msg, e);
			throw new SerializationException(msg, e);
		}
		return value;
	}

	/**
	 * Liest die Version aus einem Dokument.
	 */
	@Override
	public Version readVersion(Document document) throws SerializationException {
		String version = null;
		try {
			version = ((Element) document.getElementsByTagName("StE").item(0)).getAttribute("Version");
			// Legacy compatibility: 1.x version strings are read as 1.0.0
			if (version != null && version.startsWith("1.")) {
				version = "1.0.0";
			}
			return new Version(version);
		} catch (Exception e) {
			String msg = "Version could not be found in document";
			logger.error(msg, e);
			throw new SerializationException(msg, e);
		}
	}

	@Override
	public boolean matchesPreviousYear(Document document, AutosaveListener taxModel) throws SerializationException {
		boolean result = false;
		if (document != null && taxModel != null) {
			// The && operators short-circuit, so later reads run only if earlier comparisons held.
			// The document year must be exactly one less than the model's year, and the version is
			// checked last.
			if (taxModel.getCanton().equals(readCanton(document)) && taxModel.getProgramType() == readProgramType(document)
					&& taxModel.getTaxYear() - 1 == readTaxYear(document)) {
				if (getVersion().equals(readVersion(document))) {
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public boolean matchesCurrentYear(Document document, AutosaveListener taxModel) throws SerializationException {
		boolean result = false;
		if (document != null && taxModel != null) {
			// Same checks as matchesPreviousYear, except that the document year must equal the
			// model's year.
			if (taxModel.getCanton().equals(readCanton(document)) && taxModel.getProgramType() == readProgramType(document)
					&& taxModel.getTaxYear() == readTaxYear(document)) {
				if (getVersion().equals(readVersion(document))) {
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public boolean matchesCantonAndType(Document document, AutosaveListener taxModel) throws SerializationException {
		boolean result = false;
		if (document != null && taxModel != null) {
			// Year and version are ignored, so a document from any period or format passes when
			// canton and program type agree.
			if (taxModel.getCanton().equals(readCanton(document)) && taxModel.getProgramType() == readProgramType(document)) {
				result = true;
			}
		}
		return result;
	}

}

package ch.talterio.jastine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the tax model sources registered for PDF reports (TaxManager.addPdfReport/removePdfReport)
 * and finds the one for a report name, alteration and kind.
 */
public class PdfReportHandler {

	private final List sources = new ArrayList();

	public synchronized void addSource(TaxModelSource source) {
		// Null and an already registered source are ignored; without equals on TaxModelSource,
		// "already registered" means the same object.
		if (source != null && !sources.contains(source)) {
			sources.add(source);
		}
	}

	public synchronized void removeSource(TaxModelSource source) {
		sources.remove(source);
	}

	/**
	 * The registered source for the name, alteration and kind; null when none is registered.
	 */
	public synchronized TaxModelSource createSource(String name, int alteration, int kind) {
		// The first source registered that matches is returned.
		for (Iterator i = sources.iterator(); i.hasNext();) {
			TaxModelSource s = (TaxModelSource) i.next();
			// A source without a name never matches, not even a null name.
			if (s.getName() != null && s.getName().equals(name) && s.getKind() == kind
					&& s.getAlteration() == alteration) {
				// The registered object itself is returned, not a new source.
				return s;
			}
		}
		return null;
	}
}

package ch.talterio.jastine.reports.bundle;

/**
 * Anchor of the report texts bundle (ReportResources.properties next to it); registered by TaxManager.
 */
public final class ReportResources {

	/**
	 * Private: the class only serves as an anchor for its bundle and is never instantiated.
	 */
	private ReportResources() {
	}
}

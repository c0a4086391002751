package ch.talterio.data;

/**
 * The data files of gr.nat beside the tax model: the securities course list (Kursliste) and the
 * additional XML data. The program loads neither (its valuations come from the
 * EVA connection), so none is held and the info dialog shows "-" for their versions.
 */
public class DataManager {

	private static final DataManager INSTANCE = new DataManager();

	private DataFile kursliste;
	private DataFile additionalXml;

	public static DataManager getInstance() {
		return INSTANCE;
	}

	public boolean hasKursliste() {
		return kursliste != null;
	}

	public DataFile getKursliste() {
		return kursliste;
	}

	public boolean hasAdditionalXml() {
		return additionalXml != null;
	}

	public DataFile getAdditionalXml() {
		return additionalXml;
	}

	/** Version and creation date of a data file. */
	public static class DataFile {
		private final String version;
		private final String creationDate;

		public DataFile(String version, String creationDate) {
			this.version = version;
			this.creationDate = creationDate;
		}

		public String getVersion() {
			return version;
		}

		public String getVersionDateless() {
			return version;
		}

		public String getErzeugungsDatum() {
			return creationDate;
		}
	}
}

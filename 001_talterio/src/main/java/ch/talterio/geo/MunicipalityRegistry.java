package ch.talterio.geo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import ch.talterio.geo.model.MunicipalityEntry;
import ch.talterio.jfw.model.ItemListModel;
import ch.talterio.jfw.model.ListItem;

/**
 * The municipalities of the canton, read once from the program's data file municipalities.csv
 * (lines "key;number;BFS number;name", next to this class).
 */
public final class MunicipalityRegistry {

	static final Logger LOG = Logger.getLogger("geo.MunicipalityRegistry");

	private static List<MunicipalityEntry> entries;

	private MunicipalityRegistry() {
	}

	private static synchronized List<MunicipalityEntry> entries() {
		if (entries == null) {
			entries = new ArrayList<MunicipalityEntry>();
			InputStream in = MunicipalityRegistry.class.getResourceAsStream("municipalities.csv");
			if (in == null) {
				LOG.warn("no municipalities.csv");
				return entries;
			}
			try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				for (String line; (line = r.readLine()) != null;) {
					String[] f = line.split(";", 4);
					if (f.length == 4 && !line.startsWith("#")) {
						entries.add(new MunicipalityEntry(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()),
								Integer.parseInt(f[2].trim()), f[3].trim()));
					}
				}
			} catch (IOException | NumberFormatException e) {
				LOG.error("municipalities.csv not readable", e);
			}
		}
		return entries;
	}

	/** The municipalities as list items (value: the MunicipalityEntry, text: its name). */
	public static ItemListModel getEntries() {
		ItemListModel model = new ItemListModel();
		for (MunicipalityEntry e : entries()) {
			model.add(new ListItem(e, e.getName()));
		}
		return model;
	}

	public static ItemListModel getMunicipalities() {
		return getEntries();
	}

	/** The municipality with the program's key; null when there is none. */
	public static MunicipalityEntry findByKey(int key) {
		for (MunicipalityEntry e : entries()) {
			if (e.getKey() == key) {
				return e;
			}
		}
		return null;
	}

	/** The municipality with the official number; null when there is none. */
	public static MunicipalityEntry findByNr(int number) {
		for (MunicipalityEntry e : entries()) {
			if (e.getNumber() == number) {
				return e;
			}
		}
		return null;
	}
}

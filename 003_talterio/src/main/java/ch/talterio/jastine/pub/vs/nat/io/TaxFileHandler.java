package ch.talterio.jastine.pub.vs.nat.io;

import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.pub.startpanel.TaxConstants;
import ch.talterio.jfw.UserSettings;

import java.io.File;

/**
 * The tax files of program 003: a record's file in the save folder is named after its taxpayer
 * (number, name, first name) with the program's file type (vstax19).
 */
public class TaxFileHandler {

	public File getFile(AppContext record) {
		StringBuilder name = new StringBuilder();
		String[] fields = { "MDT_CSteuerpflNr", "MDT_CName", "MDT_CVorname" };
		// With no model, no field is read and the default name is used.
		for (int i = 0; record.getModel() != null && i < fields.length; i++) {
			Object value = record.getModel().getValue(fields[i]);
			if (value != null && value.toString().trim().length() > 0) {
				name.append(name.length() > 0 ? "_" : "").append(value.toString().trim());
			}
		}
		// Letters of any script, digits, "_", "." and "-" are kept; anything else becomes "_".
		// Blank fields are skipped. For example, "12/3", "von Arx", "Eva" gives
		// "12_3_von_Arx_Eva".
		String fileName = name.length() > 0 ? name.toString().replaceAll("[^\\p{L}\\p{N}_.-]", "_") : "Steuererklaerung";
		return new File(UserSettings.getInstance().getString("_SaveDir"), fileName + "." + TaxConstants.CONFIG_NAME);
	}
}

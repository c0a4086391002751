package ch.talterio.jastine.util;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.FormInstance;

import ch.talterio.jastine.mask.description.JstMaskPageDescription;

import java.util.Locale;

public class MaskUtils {

	private MaskUtils() {
		// suppress default constructor for non instantiability
	}

	/**
	 * Hilfsmethode zum überprüfen von Strings ob diese "blank" sind.
	 */
	public final static boolean isBlank(String value) {
		return (value == null || value.trim().length() == 0);
	}

	/**
	 * Hilfsmethode zur Bestimmung eines absoluten Pfades.
	 * Pfade, die mit ".|" beginnen, werden relativ zum Basisknoten des Formulars aufgelöst.
	 */
	public final static String resolvePath(FormInstance form, String path) {
		// Only the leading "." is dropped, so the "|" stays as separator: with base path
		// "Root|Form", ".|A|B" resolves to "Root|Form|A|B". The path must not be null here.
		if (path.startsWith(".|")) {
			return String.format("%1$s%2$s", new Object[] {
					form.getBaseNode().getFullPath(), path.substring(1)
			});
		}
		return path;
	}

	/**
	 * Hilfsmethode zur Suche in einem TaxModel nach dem übergebenen Pfad.
	 */
	public static final DataElement findDataElement(FormInstance form, String path) {
		ModelNode n = findDataNode(form, path);
		// Returns null both when nothing is found and when the node found is not a DataElement.
		return ((n != null && n instanceof DataElement) ? (DataElement) n : null);
	}

	public static final ModelNode findDataNode(FormInstance form, String path) {
		// Blank or null paths return null before resolving, so resolvePath never sees null from
		// here.
		if (isBlank(path)) {
			return null;
		}
		String fullPath = resolvePath(form, path);
		return TaxManager.getInstance().getTaxModel().findByPath(fullPath);
	}

	/**
	 * Liefert das für die Spreche des Formulars zutreffende, Text zurück.
	 */
	public static final String getLocalizedText(JstMaskPageDescription.LanguageText languageText) {
		String result = "";
		if (languageText == null) {
			return result;
		}
		// The language comes from the JVM default locale, not from the form. Any language other
		// than de, it, fr or rm falls back to the German text.
		String lang = Locale.getDefault().getLanguage();
		if (lang.equalsIgnoreCase("de")) {
			result = languageText.getDe();
		} else if (lang.equalsIgnoreCase("it")) {
			result = languageText.getIt();
		} else if (lang.equalsIgnoreCase("fr")) {
			result = languageText.getFr();
		} else if (lang.equalsIgnoreCase("rm")) {
			result = languageText.getRm();
		} else {
			// Deutsch als Default-Sprache
			result = languageText.getDe();
		}
		return result;
	}

}

package ch.talterio.estacheck;

import java.awt.Component;
import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;

/**
 * Recognises an electronic tax statement (E-Steuerauszug, EStA) of a bank: a PDF whose document
 * information (title, subject or keywords) names it so.
 */
public final class EStAChecker {

	private EStAChecker() {
	}

	/** @param parent the window of the question (unused: the check needs no dialog) */
	public static boolean isEStA(File file, Component parent) {
		try (PDDocument doc = PDDocument.load(file)) {
			PDDocumentInformation info = doc.getDocumentInformation();
			// Null fields turn into "null" by concatenation. Hyphens are removed, so
			// "E-Steuerauszug" becomes "esteuerauszug" and matches "steuerauszug".
			String text = (info.getTitle() + " " + info.getSubject() + " " + info.getKeywords()).toLowerCase().replace("-", "");
			return text.contains("steuerauszug") || text.contains("esta");
		} catch (Exception e) {
			return false;
		}
	}
}

/*
 * Filters files for a Swing file chooser and, as a java.io.FileFilter, for File.listFiles.
 * Directories always pass, and other files pass when their lower-cased name ends in a dot plus a
 * stored extension. When no description is set, the label is built from the extension patterns.
 */
package ch.talterio.jfw.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/** File chooser filter that accepts directories and files with one of the given extensions. */
public class ExtensionFileFilter extends FileFilter implements java.io.FileFilter {
	private final List<String> extensions = new ArrayList<String>();
	private String description;

	public ExtensionFileFilter() {
		// The cast picks the array constructor, which a bare null could not. With no extensions,
		// only directories pass.
		this((String[]) null, null);
	}

	public ExtensionFileFilter(String extension, String description) {
		this(new String[] { extension }, description);
	}

	public ExtensionFileFilter(String[] extensions, String description) {
		if (extensions != null) for (String e : extensions) addExtension(e);
		this.description = description;
	}

	/** Adds an extension, with or without the leading dot. */
	public void addExtension(String extension) {
		if (extension == null) return;
		if (extension.startsWith(".")) extension = extension.substring(1);
		// Using the root locale here and in accept keeps matching independent of the default
		// locale.
		extensions.add(extension.toLowerCase(Locale.ROOT));
	}

	@Override
	public boolean accept(File f) {
		if (f == null) return false;
		if (f.isDirectory()) return true;
		String name = f.getName().toLowerCase(Locale.ROOT);
		// The match ignores case: with "pdf", "Report.PDF" passes.
		for (String e : extensions)
			if (name.endsWith("." + e)) return true;
		return false;
	}

	@Override
	public String getDescription() {
		if (description != null) return description;
		StringBuilder sb = new StringBuilder();
		// The extensions "txt" and "csv" give "*.txt, *.csv".
		for (String e : extensions) sb.append(sb.length() == 0 ? "*." : ", *.").append(e);
		return sb.toString();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The first extension, without dot. */
	public String getExtension() {
		return extensions.isEmpty() ? null : extensions.get(0);
	}
}

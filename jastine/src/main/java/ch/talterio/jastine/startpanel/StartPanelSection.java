/*
 * Configuration for one start area: index, title, colour, file type and flags. It lazily builds
 * two ActionEntry objects, one for opening declarations and one for migrating a previous-year
 * file, and both share one LastUsedFileProvider created for the section's file type. The directory
 * and base directory are read lazily from the running application and then cached.
 */
package ch.talterio.jastine.startpanel;

import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Localizer;
import ch.talterio.jfw.config.PersistenceProperties;
import ch.talterio.jastine.persistence.file.LastUsedFileProvider;

import java.awt.Color;

/**
 * Datenklasse für einen Startbereich im Program. Beinhaltet den Dateibereich
 * und Aktionen, Farben, die Position, sowie die Art des Menueinstiegs
 *
 */
public class StartPanelSection {
	
	/**
	 * The index is stored as count and later used as the format argument in the declaration
	 * entry's title.
	 */
	public StartPanelSection(int index, String title, PersistenceProperties fileType, Color color, boolean defaultSection, boolean onlySelectable, boolean fixedFilter) {
		this.count = index;
		this.title = title;
		this.color = color;
		this.defaultSection = defaultSection;
		this.fixedFilter = fixedFilter;
		this.onlySelectable = onlySelectable;
		this.fileType = fileType;
	}
	
	/**
	 * Convenience constructor that sets onlySelectable to true.
	 */
	public StartPanelSection(int index, String title, PersistenceProperties fileType, Color color, boolean defaultSection, boolean fixedFilter) {
		this(index, title, fileType, color, defaultSection, true, fixedFilter);
	}
	
	public int getCount() {
		return count;
	}

	public String getTitle() {
		return title;
	}
	
	/**
	 * Cached on the first call, so later changes to the application name are not seen here;
	 * getBaseDirectory works the same way.
	 */
	public String getDirectory() {
		if (directory == null) {
			directory = JfwApplication.thisApp.getApplicationName();
		}
		return directory;
	}
	public String getBaseDirectory() {
		if (baseDirectory == null) {
			baseDirectory = JfwApplication.thisApp.getBaseDirectory();
		}
		return baseDirectory;
	}
	
	public Color getColor() {
		return color;
	}

	

	public ActionEntry getDeclarationEntry() {
		if (declarationEntry == null) {
			// The localized pattern is formatted with the section index as a string; for example,
			// index 2 passes "2".
			String title = Localizer.getInstance().getFormattedString("_startPanel.steuererklaerungen", new String[]{""+getCount()});
			// Visible only when this is the default section; always enabled and selectable, and
			// shares the section's colour and provider.
			declarationEntry = new ActionEntry(title, getFileHandle(), LocaleSwitchable.StartPanelAction.OEFFNEN, isDefaultSection(), true, true, color, Localizer.getInstance().getString("_startPanel.dateiOeffnen"));
		}
		return declarationEntry;
	}
	
	public ActionEntry getMigrationEntry() {
		if (migrationEntry == null) {
			String title = Localizer.getInstance().getText("_startPanel.peruebTitle");
			// Built hidden and disabled but selectable, with the same provider and colour as the
			// declaration entry.
			migrationEntry = new ActionEntry(title, getFileHandle(), LocaleSwitchable.StartPanelAction.MIGRIEREN, false, false, true, color, Localizer.getInstance().getString("_startPanel.vorjahresDateiUebernehmen"));
		}
		return migrationEntry;
	}

	/**
	 * Created once per section from its file type, with a null second argument; both entries share
	 * this instance.
	 */
	private LastUsedFileProvider getFileHandle() {
		if (fileHandle == null) {
			fileHandle = LastUsedFileProvider.createProvider(fileType, null);
		}
		return fileHandle;
	}

	public boolean isDefaultSection() {
		return defaultSection;
	}

	public boolean isOnlySelectable() {
		return onlySelectable;
	}

	public boolean isFixedFilter() {
		return fixedFilter;
	}

	private int count;
	private String title;
	private String directory;
	private String baseDirectory;
	private Color color;
	private boolean fixedFilter;
	private boolean defaultSection;
	private boolean onlySelectable;
	private PersistenceProperties fileType;
	private LastUsedFileProvider fileHandle;
	
	private ActionEntry declarationEntry;
	private ActionEntry migrationEntry;
	
	/**
	 * An ActionEntry joins all data to handle a select action for a startbox link.
	 */
	class ActionEntry {
		// Displayed text
		private String title;
		// this action should appear in the panel
		private boolean visible;
		// the stated action is active
		private boolean enabled;
		/**
		 * Whether the entry can be chosen; both entries built by the section pass true.
		 */
		private boolean selectable;
		
		private LocaleSwitchable.StartPanelAction actionType;
		/**
		 * The same provider instance as in the owning section.
		 */
		private LastUsedFileProvider fileHandle;

		private Color color;
		/**
		 * A separate localized caption, distinct from the title.
		 */
		private String label;
		
		/**
		 * Stores the values as given; the class has no setters, so an entry cannot change once
		 * built.
		 */
		public ActionEntry(String title,
				LastUsedFileProvider fileHandle, LocaleSwitchable.StartPanelAction actionType,
				boolean visible, boolean enabled, boolean selectable, Color color, String label) {
			super();
			this.title = title;
			this.fileHandle = fileHandle;
			this.actionType = actionType;
			this.visible = visible;
			this.enabled = enabled;
			this.selectable = selectable;
			this.color = color;
			this.label = label;
		}

		public String getTitle() {
			return title;
		}

		public boolean isVisible() {
			return visible;
		}

		public boolean isEnabled() {
			return enabled;
		}
		
		public boolean isSelectable() {
			return selectable;
		}

		public LastUsedFileProvider getFileHandle() {
			return fileHandle;
		}

		public LocaleSwitchable.StartPanelAction getActionType() {
			return actionType;
		}

		public Color getColor() {
			return color;
		}

		public String getLabel() {
			return label;
		}

	}

}

package ch.talterio.jastine.pub.gr.start;

import ch.talterio.actions.NewFormAction;
import ch.talterio.actions.TakeOverAction;
import ch.talterio.jastine.pub.gr.nat.ProductConstants;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.StartPanelImpl;
import ch.talterio.jastine.pub.gr.taxform.ImportPreCheck;
import ch.talterio.jastine.startpanel.CrawlItem;
import ch.talterio.jastine.startpanel.StartPanel;
import ch.talterio.jastine.startpanel.StartPanelHost;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.components.BaseAction;
import ch.talterio.jfw.gui.BaseDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * gr.nat's start dialog: the framework's start panel with the returns of this year (recent
 * files, or the files handed to the program), a new return, and the files of last year to take
 * over. The user's choice is carried out by {@link #apply()}.
 */
public class StartDialog extends BaseDialog {

	/** Nothing chosen (dialog closed). */
	public static final int CHOICE_NONE = 0;
	/** A new return. */
	public static final int CHOICE_NEW = 1;
	/** A return of this year opened. */
	public static final int CHOICE_OPEN = 2;
	/** A return of last year taken over. */
	public static final int CHOICE_TAKE_OVER = 3;

	/** True while the dialog restores an earlier return (an autosave); the start dialog never does. */
	public boolean restoreMode = false;

	private final File[] files;
	/** The program's start panel hooks: its files, last year's files and its services. */
	private final StartPanelImpl program = new StartPanelImpl();
	private int choice = CHOICE_NONE;
	private File chosenFile;
	/** Last year's returns of several clients chosen at once: imported together (bulk import). */
	private File[] importFiles;
	private int importCount;

	/**
	 * Without files the dialog offers the program's recent files.
	 */
	public StartDialog() {
		this(null);
	}

	/** @param files the returns handed to the program, offered instead of the recent files */
	public StartDialog(File[] files) {
		// The dialog is shown from within the constructor, so the choice fields are meant to be
		// read after it has closed.
		super(Start.getInstance().getMainFrame(), text("_StartDialogTitel"), true);
		this.files = files;
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new StartPanel(new Host()), BorderLayout.CENTER);
		pack();
		center();
		showDialog();
	}

	/** True if the user chose something (new, open, take over). */
	public boolean isConfirmed() {
		return choice != CHOICE_NONE;
	}

	public int getChoice() {
		return choice;
	}

	/** The number of last year's returns chosen to take over. */
	public int getImportCount() {
		return importCount;
	}

	/**
	 * Carries out the choice: a new return runs the program's New action (licence, person
	 * category); opening and taking over a file follow after the caller has reset the window
	 * (without a file, as "Weitere übernehmen" chooses, the file is chosen as Extras > Übernehmen does).
	 */
	public void apply() {
		// The file is copied into a final local because the deferred runnables below must see the
		// file chosen at this call.
		final File file = chosenFile;
		if (choice == CHOICE_NEW) {
			ActionRegistry.getAction(NewFormAction.class).actionPerformed(null);
		} else if (choice == CHOICE_OPEN) {
			// Deferred until the current event is done, so opening happens after the caller has
			// reset the window.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (file != null) {
						Start.getInstance().openFile(file);
					} else {
						Start.getInstance().openPath((String) null);
					}
				}
			});
		} else if (choice == CHOICE_TAKE_OVER && importFiles != null) {
			// at once, while the autosave is stopped: the imported returns are saved as files of their own
			new ImportPreCheck(importFiles).runPreCheck();
		} else if (choice == CHOICE_TAKE_OVER) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// A null path hands no file to the action, which then lets the user choose
					// one.
					new TakeOverAction("_menuItemUebernehmen", file == null ? null : file.getPath()).actionPerformed(null);
				}
			});
		}
	}

	/**
	 * The choice and the file are set before close, so the caller reads them once the dialog is
	 * gone.
	 */
	private void choose(int choice, File file) {
		this.choice = choice;
		this.chosenFile = file;
		close();
	}

	private static CrawlItem[] items(File[] files) {
		// A null array gives an empty list instead of an exception.
		CrawlItem[] items = new CrawlItem[files == null ? 0 : files.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = new CrawlItem(files[i]);
		}
		return items;
	}

	/** The dialog as the start panel's program. */
	private class Host implements StartPanelHost {

		@Override
		public String getTitle() {
			return ResourceManager.getInstance().format("_startPanel.titel", new Object[] {String.valueOf(getTaxYear())});
		}

		@Override
		public int getTaxYear() {
			return ProductConstants.CURRENT_YEAR;
		}

		@Override
		public CrawlItem[] getEntries() {
			// Files handed to the program take precedence over the recent files. An empty,
			// non-null array shows an empty list.
			return items(files != null ? files : program.getOpenableFiles());
		}

		@Override
		public boolean isMultiSelect() {
			return false;
		}

		@Override
		public void openEntry(CrawlItem entry) {
			// The entry is passed as a File, which CrawlItem must therefore be.
			choose(CHOICE_OPEN, entry);
		}

		/** The recent files are the program's list; it is not changed from here. */
		@Override
		public void removeEntry(CrawlItem entry) {
		}

		@Override
		public void createNew() {
			choose(CHOICE_NEW, null);
		}

		/** The program's services (manual, guide, guidelines, deadline extension). */
		@Override
		public BaseAction[] getActions() {
			// The name and small icon are read once here, so later changes to a service do not
			// show; only the click is forwarded.
			Action[] services = program.getServices();
			BaseAction[] shown = new BaseAction[services.length];
			for (int i = 0; i < shown.length; i++) {
				final Action service = services[i];
				shown[i] = new BaseAction((String) service.getValue(Action.NAME), null, (Icon) service.getValue(Action.SMALL_ICON)) {
					@Override
					protected void performAction(ActionEvent e) {
						service.actionPerformed(e);
					}
				};
			}
			return shown;
		}

		@Override
		public CrawlItem[] getFiles() {
			return items(program.getMigrateableFiles());
		}

		@Override
		public int getFileCount() {
			// The list is built anew on every call.
			return getFiles().length;
		}

		@Override
		public boolean isSelectionEnabled() {
			return true;
		}

		@Override
		public void selectFile(CrawlItem file) {
			// A single take-over leaves importFiles alone, so apply takes the deferred path.
			importCount = 1;
			choose(CHOICE_TAKE_OVER, file);
		}

		/** One return is taken over; several are imported together (one new return each). */
		@Override
		public void selectFiles(CrawlItem[] chosen) {
			// A single chosen file goes the single take-over path. A null or empty selection is
			// ignored and the dialog stays open.
			if (chosen != null && chosen.length > 1) {
				importFiles = chosen;
				importCount = chosen.length;
				choose(CHOICE_TAKE_OVER, null);
			} else if (chosen != null && chosen.length > 0) {
				selectFile(chosen[0]);
			}
		}

		/** Last year's files are not deleted from here. */
		@Override
		public void deleteFile(CrawlItem file) {
		}
	}
}

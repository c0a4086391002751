package ch.talterio.jastine.core.startpanel;

import ch.talterio.jastine.startPanel.StartPanelFile;
import ch.talterio.jastine.startpanel.CrawlItem;
import ch.talterio.jastine.startpanel.StartPanelHost;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.components.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * The framework's start panel shown for the program's {@link StartPanelHandler}: the files of
 * the current year (opened with the handler), the files of the previous year (taken over with
 * the handler), "new" and the program's further actions. {@link #reload()} reads the files
 * again, {@link #release()} drops them while the panel is hidden.
 */
public class StartPanel extends ch.talterio.jastine.startpanel.StartPanel {

	public StartPanel(StartPanelHandler handler) {
		super(new HandlerHost(handler));
	}

	public void reload() {
		activateController();
	}

	public void release() {
		suspendController();
	}

	private static CrawlItem[] items(StartPanelFile[] files) {
		if (files == null) {
			return new CrawlItem[0];
		}
		CrawlItem[] items = new CrawlItem[files.length];
		for (int i = 0; i < files.length; i++) {
			items[i] = new CrawlItem(files[i]);
			if (files[i].isFetched()) {
				items[i].setAccomplished(files[i].isAccomplished());
			}
		}
		return items;
	}

	/** The handler as the framework panel's host. */
	private static class HandlerHost implements StartPanelHost {

		private final StartPanelHandler handler;

		HandlerHost(StartPanelHandler handler) {
			this.handler = handler;
		}

		public String getTitle() {
			return ResourceManager.getInstance().format("_startPanel.titel", new Object[] { String.valueOf(getTaxYear()) });
		}

		public int getTaxYear() {
			return handler.getVersion();
		}

		public CrawlItem[] getEntries() {
			return items(handler.getOpenableFiles());
		}

		public boolean isMultiSelect() {
			return false;
		}

		public void openEntry(CrawlItem entry) {
			handler.importFile(entry);
		}

		/** The program keeps no list of its own to remove a file from. */
		public void removeEntry(CrawlItem entry) {
		}

		public void createNew() {
			handler.runStartAction();
		}

		public BaseAction[] getActions() {
			ch.talterio.jfw.action.BaseAction[] actions = handler.getActionClasses();
			BaseAction[] shown = new BaseAction[actions == null ? 0 : actions.length];
			for (int i = 0; i < shown.length; i++) {
				final Action action = actions[i];
				shown[i] = new BaseAction(actions[i].getNameKey(), null, actions[i].getIcon()) {
					@Override
					protected void performAction(ActionEvent e) {
						action.actionPerformed(e);
					}
				};
				shown[i].putValue(Action.SHORT_DESCRIPTION, action.getValue(Action.SHORT_DESCRIPTION));
			}
			return shown;
		}

		public CrawlItem[] getFiles() {
			return items(handler.getMigrateableFiles());
		}

		/** The tax year (the dialog names the previous one, as 004's start panel names the year by it). */
		public int getFileCount() {
			return handler.getVersion();
		}

		public boolean isSelectionEnabled() {
			return true;
		}

		public void selectFile(CrawlItem file) {
			handler.openFile(file);
		}

		/** One tax return is taken over at a time: the first of the chosen files. */
		public void selectFiles(CrawlItem[] files) {
			if (files != null && files.length > 0) {
				handler.openFile(files[0]);
			}
		}

		/** Files of the previous year are not deleted from here. */
		public void deleteFile(CrawlItem file) {
		}
	}
}

package ch.talterio.jastine.pub.startpanel;

import ch.talterio.jastine.Core;
import ch.talterio.jastine.navigation.NavigationTarget;
import ch.talterio.jfw.Framework;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.tools.Tools;

import java.awt.Frame;
import java.lang.reflect.Constructor;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * How the open tax return is handled in this program: whether it may be saved, uploaded or left
 * with unsaved changes (asking the user where needed), which dialog and wizard to show, and which
 * panel (the start panel or the forms) the main window shows.
 */
public class ProfileSettings {

	/**
	 * The logger name is fixed rather than taken from the class, so log configuration must use
	 * this name.
	 */
	static final Logger LOG = Logger.getLogger("jastine.pub.vs.nat.ProfileSettings");

	/** Panel number of the start panel; every other panel shows the forms. */
	public static final int START_PANEL = 1;

	/** The open version (without upload and without the checks before printing). */
	public static final String OPEN_VERSION = "jastine.pub.openversion";
	/** Whether the private note form (PN) is printed. */
	public static final String PN_ENABLED = "drucken.pn";
	/** Whether "new" may replace a loaded tax return. */
	public static final String AUTO_NEW = "jastine.pub.autonew";

	/**
	 * Made lazily by getInstance() and shared by all callers, so the change flags and the open
	 * wizard are program-wide.
	 */
	private static ProfileSettings instance;

	private boolean changed = false;
	private boolean saveConfirmed = false;
	private String startClass = null;
	private BaseDialog openWizard = null;

	public static synchronized ProfileSettings getInstance() {
		if (instance == null) {
			instance = new ProfileSettings();
		}
		return instance;
	}

	// ------------------------------------------------------------------ settings

	public boolean isOpenVersion() {
		return UserSettings.getInstance().getBoolean(OPEN_VERSION);
	}

	public boolean isPnEnabled() {
		return UserSettings.getInstance().getBoolean(PN_ENABLED);
	}

	/**
	 * Without a stored value, "new" may replace a loaded return.
	 */
	public boolean isAutoNewEnabled() {
		return UserSettings.getInstance().getBoolean(AUTO_NEW, true);
	}

	// ------------------------------------------------------------------ state of the record

	public boolean isUploadAllowed() {
		// The open version never uploads, whatever the record.
		return !isOpenVersion() && Start.getInstance().getRecord() != null;
	}

	public boolean isSaveAllowed() {
		// Needs a record that is not read-only; with no record nothing can be saved.
		return Start.getInstance().getRecord() != null && !Start.getInstance().getRecord().isReadOnly();
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/** True when the open tax return (if any) has no unsaved changes. */
	public boolean isSaved() {
		if (Start.getInstance().getRecord() == null) {
			return true;
		}
		// Both flags count: a change set through setChanged() or one the form data reports.
		return !changed && !Start.getInstance().getRecord().getFormData().hasChanged();
	}

	/** Saves the open tax return; true when it was saved or has nothing to save. */
	public boolean save() {
		// Checked before isSaved(): with no record or a read-only one this returns false even when
		// nothing changed.
		if (!isSaveAllowed()) {
			return false;
		}
		if (isSaved()) {
			return true;
		}
		boolean saved = Start.getInstance().trySaveRecord(Start.getInstance().getRecord());
		if (saved) {
			// Only this object's flag is reset here.
			changed = false;
		}
		return saved;
	}

	private int askSave() {
		return MessageBox.showConfirm(Start.getInstance().getWindow(), Framework.instance.getTitle(),
				"_AenderungenSpeichern", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
	}

	/**
	 * Unsaved changes are saved or dropped as the user says; false when the user cancels (or
	 * saving fails).
	 */
	public boolean saveIfNeeded() {
		if (isSaved()) {
			return true;
		}
		// Any answer other than yes or no (cancel, closing the box) ends in false below and keeps
		// the changes.
		int answer = askSave();
		if (answer == JOptionPane.YES_OPTION) {
			// False when saving is not allowed or fails, so the caller stops as on cancel.
			return save();
		}
		if (answer == JOptionPane.NO_OPTION) {
			discardChanges();
			return true;
		}
		return false;
	}

	/** Same as {@link #saveIfNeeded()}: the changes may be left only once saved or dropped. */
	public boolean mayDiscardChanges() {
		return saveIfNeeded();
	}

	/** "new" with a loaded tax return: the loaded one is saved or dropped first. */
	public boolean isAutoNewConfirmed() {
		return saveIfNeeded();
	}

	/**
	 * Before going on: unsaved changes are to be saved ("yes") or dropped ("no"); false when the
	 * user cancels. Without changes nothing is asked.
	 */
	public boolean confirmChanges() {
		return saveIfNeeded();
	}

	/**
	 * Asks, when leaving a dialog with changes, whether to save them; false when the user cancels.
	 * {@link #isSaveConfirmed()} tells the answer.
	 */
	public boolean confirmLeave() {
		// Asks even without changes; the caller decides whether there are any.
		int answer = askSave();
		// Reset on every call, so isSaveConfirmed() reflects only the last answer.
		saveConfirmed = answer == JOptionPane.YES_OPTION;
		return answer == JOptionPane.YES_OPTION || answer == JOptionPane.NO_OPTION;
	}

	public boolean isSaveConfirmed() {
		return saveConfirmed;
	}

	private void discardChanges() {
		// Clears this object's flag and the form data's change state.
		changed = false;
		if (Start.getInstance().getRecord() != null) {
			Start.getInstance().getRecord().getFormData().clearChanged();
		}
	}

	public void setBusy(boolean busy) {
		Framework.instance.setBusy(busy);
		Tools.setWaitCursor(Start.getInstance().getWindow(), busy);
	}

	// ------------------------------------------------------------------ dialogs, wizard, panels

	private BaseDialog createDialog(String className) {
		try {
			// The class needs a public constructor taking a Frame; any failure (missing class,
			// other constructor, wrong type, exception inside) is logged and gives null.
			Constructor c = Class.forName(className).getConstructor(Frame.class);
			return (BaseDialog) c.newInstance(Start.getInstance().getWindow());
		} catch (Exception e) {
			LOG.error("Dialog nicht erstellt: " + className, e);
			return null;
		}
	}

	/**
	 * Shows the dialog of the class (a dialog with a constructor taking the main window). The print
	 * dialog is shown by {@link Start#printForm()}, which readies the print (barcodes) around it
	 * and prints what it selects.
	 */
	public int showDialog(String className) {
		// Compared by class name, so the print dialog is never built here.
		if (ch.talterio.jastine.pub.vs.nat.dialogs.PrintDialog.class.getName().equals(className)) {
			Start.getInstance().printForm();
			return 0;
		}
		BaseDialog dialog = createDialog(className);
		// 0 both for the print path and when the dialog could not be made.
		return dialog == null ? 0 : dialog.showDialog();
	}

	/** Shows the dialog of the class as the wizard that leads through a new tax return. */
	public int showWizard(String className) {
		BaseDialog dialog = createDialog(className);
		if (dialog == null) {
			return 0;
		}
		// Set only while showDialog() runs, so hasOpenWizard() is true just during it; finally
		// clears it even when the dialog throws.
		openWizard = dialog;
		try {
			return dialog.showDialog();
		} finally {
			openWizard = null;
		}
	}

	public boolean hasOpenWizard() {
		return openWizard != null;
	}

	/** Closes the open wizard; true when it is closed. */
	public boolean closeWizard() {
		if (openWizard != null) {
			// True is returned also when no wizard was open.
			openWizard.dispose();
			openWizard = null;
		}
		return true;
	}

	/** The wizard a new tax return starts with; it is shown now. */
	public void setStartClass(final String className) {
		this.startClass = className;
		// Deferred to the event thread, so the current event finishes before the wizard opens; the
		// first page follows once showWizard() returns.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showWizard(startClass);
				showFirstPage();
			}
		});
	}

	/** Shows the first page of the return's main form (the form its navigation sequence starts with). */
	public void showFirstPage() {
		if (Start.getInstance().getRecord() == null) {
			return;
		}
		// Rows of SEQUENCES hold the sequence name at 0 and the form code at 2; every matching row
		// navigates.
		String sequence = Start.getInstance().getNavigationSequence();
		for (int i = 0; i < ch.talterio.model.TaxModel.SEQUENCES.length; i++) {
			if (ch.talterio.model.TaxModel.SEQUENCES[i][0].equals(sequence)) {
				showPage(new NavigationTarget(1, ch.talterio.model.TaxModel.SEQUENCES[i][2], 1));
			}
		}
	}

	/**
	 * Shows the next (step 1) or previous (step -1) page of the shown form; past its last (first) page
	 * the first (last) page of the form after (before) it in the return's navigation sequence, nothing
	 * past the sequence's ends.
	 */
	public void showNextPage(int step) {
		ch.talterio.jastine.view.DocumentView view = Core.getInstance().getCurrentDocument();
		if (view == null) {
			return;
		}
		ch.talterio.jastine.model.Form form = view.getDocument().getForm();
		// Example: page 3 of a 3-page form with step 1 gives 4, past the end, so the next form's
		// page 1 follows; page 1 with step -1 gives 0, so the previous form's last page.
		int page = view.getCurrentPage() + step;
		if (page >= 1 && page <= form.getPageCount()) {
			showPage(new NavigationTarget(1, form.getCode(), page));
			return;
		}
		java.util.List<ch.talterio.jastine.model.Form> forms = new java.util.ArrayList<ch.talterio.jastine.model.Form>();
		for (java.util.Iterator i = ch.talterio.jastine.Application.getInstance().getDocuments()
				.getForms(null, Start.getInstance().getNavigationSequence()); i.hasNext();) {
			forms.add((ch.talterio.jastine.model.Form) i.next());
		}
		// A form outside the sequence gives indexOf -1; the contains check keeps step 1 from
		// landing on index 0.
		int next = forms.indexOf(form) + step;
		if (forms.contains(form) && next >= 0 && next < forms.size()) {
			showPage(new NavigationTarget(1, forms.get(next).getCode(), step > 0 ? 1 : forms.get(next).getPageCount()));
		}
	}

	public Integer getPanel(int number) {
		return Integer.valueOf(number);
	}

	/** Shows the start panel ({@link #START_PANEL}) or the forms. */
	public void showPanel(Integer panel) {
		// A null panel counts as the forms.
		Start.getInstance().getWindow().setValidationMode(panel != null && panel.intValue() == START_PANEL);
	}

	/** Shows the page. */
	public void showPage(NavigationTarget page) {
		Core.getInstance().getNavigator().navigate(null, page);
	}

	/** Whether the open tax return can be completed (it may be saved first). */
	public boolean isReadyToComplete() {
		return isSaveAllowed();
	}
}

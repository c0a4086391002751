package ch.talterio.jastine.pub.gr.nat;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.Controller;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.TaxDocument;
import ch.talterio.jastine.navigation.Target;
import ch.talterio.jastine.navigation.TransitionHandler;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.gui.BaseDialog;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Ablaufsteuerung von gr.nat: fragt vor dem Verwerfen ungespeicherter Daten nach, kennt die
 * Hauptform der Erklärungsart (MDT_NArt) und die Dialogklassen der Klassencodes, und führt die
 * Navigation zu Dialogen und Formularseiten aus (als Workflow des {@link AppContext}).
 */
public class Workflow implements TransitionHandler {

	static final Logger LOG = Logger.getLogger("jastine.pub.gr.nat.Workflow");

	/** Klassencode des Tabellendialogs (Tabellen und Aufstellungen). */
	public static final int TABLE_DIALOG_CODE = 3;
	/** Klassencode des Personaliendialogs, der nach einer neuen Erklärung folgt. */
	public static final int MASTER_DATA_CODE = 5;
	/** Klassencode des Dialogs zum Wechsel der Erklärungsart. */
	public static final int TYPE_DIALOG_CODE = 10;

	/** Klassencode 2: Drucken (oder Hochladen) der Steuererklärung über Start.printOrUpload. */
	public static final int PRINT_CODE = 2;

	private static final String PRINT_TARGET = "printOrUpload";

	private static final String TABLE_DIALOG_CLASS = "ch.talterio.jastine.gui.TableEditorDialog";
	private static final String MASTER_DATA_CLASS = "ch.talterio.jastine.pub.gr.nat.dialogs.ConfirmableDialog";
	private static final String TYPE_DIALOG_CLASS = "ch.talterio.jastine.pub.gr.nat.dialogs.TaxDeclarationTypeDialog";

	/** Dialogresultate: weiter (8) und OK (1) führen zur ersten Seite der Hauptform. */
	private static final int RESULT_FORWARD = 8;
	private static final int RESULT_OK = 1;

	private static Workflow instance;

	/** Dialogklassen, nach deren Bestätigung die erste Seite der Hauptform folgt. */
	private final Set<String> toMainForm = new HashSet<String>();

	/** Der Benutzer hat in der Rückfrage "Speichern" gewählt; gespeichert wird in resolvePendingSave. */
	private boolean pendingSave = false;

	/** Der Druck der Quittung steht aus. */
	private boolean receiptPending = false;

	/** Zeile bzw. Seite, auf die sich der nächste Sprung bezieht. */
	private int page = 0;

	private Workflow() {
		// Only these two class names lead on to the main form. Matching is by exact class name, so
		// a subclass does not match.
		toMainForm.add(MASTER_DATA_CLASS);
		toMainForm.add("ch.talterio.jastine.pub.gr.nat.masterdata.MasterDataDialog");
	}

	public static synchronized Workflow getInstance() {
		if (instance == null) {
			instance = new Workflow();
		}
		return instance;
	}

	// ------------------------------------------------------------------ Rückfragen zum Speichern

	private static TaxDocument model() {
		return Controller.getInstance().getDocument();
	}

	/** true, wenn das aktuelle Dokument ungespeicherte Änderungen hat. */
	public boolean hasUnsavedChanges() {
		// With no document loaded, there are no unsaved changes.
		return model() != null && model().hasChanged();
	}

	/**
	 * Fragt bei ungespeicherten Änderungen nach: Antwort 0 merkt das Speichern vor, Antwort 1
	 * verwirft die Änderungen, jede andere Antwort bricht ab (false).
	 */
	public boolean confirmSave() {
		return confirm("_ProgramName", "_FrageFuerSpeichern", JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION, true);
	}

	/** Rückfrage vor dem Drucken: nur Antwort 0 (Speichern) fährt fort. */
	public boolean confirmSavePrint() {
		return confirm("_ProgramName", "_FrageFuerSpeichernPrint", JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, false);
	}

	/** Rückfrage vor dem Abschluss der Erklärung: nur Antwort 0 (Speichern) fährt fort. */
	public boolean confirmSaveSofTax() {
		// The same question as confirmSave, but with OK and Cancel only, so changes cannot be
		// discarded here.
		return confirm("_ProgramName", "_FrageFuerSpeichern", JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, false);
	}

	private boolean confirm(String title, String key, int messageType, int optionType, boolean discardAllowed) {
		// Reset first, so an earlier answer never carries over, even when nothing needs asking.
		pendingSave = false;
		if (!hasUnsavedChanges()) {
			return true;
		}
		// The answer is a button index: 0 is the first button (Yes or OK), and 1 the second. With
		// OK_CANCEL, 1 is Cancel, which is why discarding needs discardAllowed.
		int answer = MessageBox.show(title, key, messageType, optionType);
		if (answer == 0) {
			// Saving is only noted here; the caller saves later through resolvePendingSave.
			pendingSave = true;
			return true;
		}
		if (discardAllowed && answer == 1) {
			// Discarding clears the change mark, so later checks do not ask again.
			model().clearChanged();
			return true;
		}
		return false;
	}

	public boolean isPendingSave() {
		return pendingSave;
	}

	public void setPendingSave(boolean pendingSave) {
		this.pendingSave = pendingSave;
	}

	/** Speichert, falls in der Rückfrage vorgemerkt; false, wenn das Speichern misslang. */
	public boolean resolvePendingSave() {
		if (!pendingSave) {
			return true;
		}
		// Cleared before saving, so a failed save is not tried again by a later call.
		pendingSave = false;
		return Start.getInstance().save(Start.getInstance().getCurrentForm());
	}

	// ------------------------------------------------------------------ Erklärungsart und Codes

	/**
	 * Die Hauptform der Erklärungsart MDT_NArt: 3 KA, 4 HB, 5 HC, sonst HA (wie im Formularmenü).
	 */
	public String getDeclarationType() {
		// Without a loaded document, MDT_NArt is not read, and the result is HA.
		ModelNode statics = Controller.getInstance().isLoaded() ? Controller.getInstance().getMainSection() : null;
		ModelNode kind = statics == null ? null : statics.getElement("MDT_NArt");
		// A missing element counts as 0. For example, 4 gives HB, and 0 or 7 gives HA.
		switch (kind == null ? 0 : (int) kind.getNumber()) {
			case 3:
				return "KA";
			case 4:
				return "HB";
			case 5:
				return "HC";
			default:
				return "HA";
		}
	}

	@Override
	public String classNameForCode(int code) {
		// Code 1 and unknown codes give null; getTarget handles code 1 as a page instead.
		switch (code) {
			case PRINT_CODE:
				return PRINT_TARGET;
			case TABLE_DIALOG_CODE:
				return TABLE_DIALOG_CLASS;
			case MASTER_DATA_CODE:
				return MASTER_DATA_CLASS;
			case TYPE_DIALOG_CODE:
				return TYPE_DIALOG_CLASS;
			default:
				return null;
		}
	}

	/** Ziel 1 ist die erste Seite der Hauptform; jeder andere Code der Dialog seines Klassencodes. */
	public Target getTarget(int code) {
		// Code 1 is a page target (mode 1) for page 1 of the main form, not a dialog.
		if (code == 1) {
			return new Target(1, getDeclarationType(), 1);
		}
		return AppContext.getInstance().getNavigator().createRequest(code);
	}

	/** true, solange der Druck der Quittung aussteht (der nächste Druck gibt nur sie aus). */
	public boolean isReceiptPending() {
		return receiptPending;
	}

	public void setReceiptPending(boolean receiptPending) {
		this.receiptPending = receiptPending;
	}

	// ------------------------------------------------------------------ Navigation

	public void handleRequest(Target target) {
		AppContext.getInstance().getNavigator().navigate(null, target);
	}

	public void handleCurrentPage(Target target) {
		handleRequest(target);
	}

	public void jump(Target target) {
		handleRequest(target);
	}

	public void setPage(int page) {
		this.page = page;
	}

	/** Öffnet den Dialog der Klasse und wertet sein Resultat aus. */
	public void openDialogByClass(String className) {
		BaseDialog dialog = createDialog(className);
		if (dialog != null) {
			// The dialog's result decides whether the main form follows.
			dispatchResult(dialog, dialog.showDialog());
		}
	}

	/** Nach Bestätigung (weiter oder OK) der Personalien folgt die erste Seite der Hauptform. */
	public void dispatchResult(BaseDialog dialog, int result) {
		// Only dialogs in toMainForm lead on; results of all other dialogs are ignored.
		if (dialog == null || !toMainForm.contains(dialog.getClass().getName())) {
			return;
		}
		// For example, result 8 (forward) or 1 (OK) goes to page 1 of the main form; any other
		// result stays.
		if (result == RESULT_FORWARD || result == RESULT_OK) {
			handleRequest(getTarget(1));
		}
	}

	@Override
	public void onTargetChanged(Target oldTarget, Target newTarget) {
		// A null target changes nothing, and the status bar is not updated either.
		if (newTarget == null) {
			return;
		}
		// In mode 0 the code names a dialog class or the print name. In mode 1 it is a form code
		// with a page index.
		switch (newTarget.getMode()) {
			case 0:
				// The print name is checked first, since it is no class and createDialog would
				// fail on it.
				if (PRINT_TARGET.equals(newTarget.getCode())) {
					Start.getInstance().printOrUpload();
				} else if (TABLE_DIALOG_CLASS.equals(newTarget.getCode()) && newTarget.getTable() != null) {
					// the table dialog edits the target's table (Aufstellungen, table entry), titled by its layout;
					// the detail window gives it the page shown, or a page of the return when none is shown
					new ch.talterio.jfw.ui.DetailWindow(Start.getInstance().getMainFrame(),
							(ch.talterio.jastine.model.ComponentBuilder) newTarget.getTable(), null,
							ch.talterio.jastine.gui.TableEditorDialog.NO_ROW, ch.talterio.jastine.gui.TableEditorDialog.NO_ROW).showDialog();
				} else {
					// This also handles the table dialog's class when the target carries no table.
					openDialogByClass(newTarget.getCode());
				}
				break;
			case 1:
				Controller.getInstance().setCurrentPage(newTarget.getCode(), newTarget.getIndex());
				// The title is updated after the page change, so it follows the page now shown.
				Start.getInstance().updateTitle();
				break;
			default:
				LOG.warn("Ziel ohne Navigation: " + newTarget);
				break;
		}
		// Runs after every non-null target, including one that was only logged.
		Start.getInstance().updateStatusBar();
	}

	/** Erzeugt den Dialog über seinen Konstruktor mit dem Hauptfenster; null bei Fehlern. */
	private BaseDialog createDialog(String className) {
		try {
			Class clazz = Class.forName(className);
			// The first constructor taking just the main frame is used. getConstructors returns
			// constructors in no fixed order, so more than one match makes the choice arbitrary.
			for (Constructor c : clazz.getConstructors()) {
				Class[] types = c.getParameterTypes();
				if (types.length == 1 && types[0].isInstance(Start.getInstance().getMainFrame())) {
					return (BaseDialog) c.newInstance(Start.getInstance().getMainFrame());
				}
			}
			LOG.error("Kein Konstruktor mit dem Hauptfenster: " + className);
		} catch (Exception e) {
			// Any failure yields null: a missing class, a class that is not a BaseDialog, or a
			// throwing constructor. The caller then opens nothing.
			LOG.error("Dialog kann nicht erzeugt werden: " + className, e);
		}
		return null;
	}
}

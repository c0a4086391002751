package ch.talterio.gui.check;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.Document2;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.StatusCheck;

import java.util.Iterator;

/**
 * Checks the open tax return: every form instance is evaluated by its form's status check
 * (red = error, yellow = incomplete, a note); the results go to the error and the info tree.
 */
public class CheckManager {

	private static CheckManager instance;

	private final CheckTree errorTree = new CheckTree("Fehler");
	private final CheckTree infoTree = new CheckTree("Hinweise");

	public static synchronized CheckManager getInstance() {
		if (instance == null) {
			instance = new CheckManager();
		}
		return instance;
	}

	/**
	 * Runs the check on the open return.
	 * @return true if it found errors or notes.
	 */
	public boolean runCheck() {
		errorTree.clear();
		infoTree.clear();
		TaxManager manager = TaxManager.getInstance();
		Document2 data = manager.getTaxModel() == null ? null : manager.getTaxModelData();
		if (data != null) {
			for (Iterator i = data.elementIterator(); i.hasNext();) {
				FormInstance form = (FormInstance) i.next();
				StatusCheck check = data.getStatusCheck(form.getForm().getId());
				StatusCheck.Result result = check == null ? null : check.evaluate(form);
				if (result == StatusCheck.Result.STATUS_RED) {
					errorTree.add(form);
				} else if (result == StatusCheck.Result.STATUS_YELLOW) {
					infoTree.add(form);
				}
			}
		}
		errorTree.refresh();
		infoTree.refresh();
		return errorTree.getCount() > 0 || infoTree.getCount() > 0;
	}

	public boolean hasErrors() {
		return errorTree.getCount() > 0;
	}

	public CheckTree getErrorTree() {
		return errorTree;
	}

	public CheckTree getInfoTree() {
		return infoTree;
	}
}

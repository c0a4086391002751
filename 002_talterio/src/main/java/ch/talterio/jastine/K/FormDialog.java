package ch.talterio.jastine.K;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.elements.FormElement;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.gui.PreviewDialog;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jfw.gui.BaseDialog;

import java.awt.Frame;

/**
 * The dialog of a form element (program 002's workflow, target mode 3: the form behind a table
 * row, e.g. "GG1" = page 1 of form GG of that row's instance), at the main window's zoom.
 */
public class FormDialog extends PreviewDialog {

	public FormDialog(Frame owner, FormElement element, double zoom, String pageCode) {
		super(owner, pageOf(element, pageCode), zoom);
	}

	public FormDialog(BaseDialog owner, FormElement element, double zoom, String pageCode) {
		super(owner, pageOf(element, pageCode), zoom);
	}

	/** The page of the element's form instance named by the trailing number of the code. */
	private static ChangeNotifier pageOf(FormElement element, String pageCode) {
		int i = pageCode.length();
		while (i > 0 && Character.isDigit(pageCode.charAt(i - 1))) {
			i--;
		}
		int page = i < pageCode.length() ? Integer.parseInt(pageCode.substring(i)) : 1;
		ChangeNotifier notifier = TaxManager.getInstance().createFormPage((FormInstance) element, page);
		notifier.build();
		return notifier;
	}
}

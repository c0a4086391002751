/*
 * One lazily made instance reads the validator's two lists on every call and keeps no copy; it
 * registers on both lists when first made and tells its views of each change.
 */
package ch.talterio.features.filelist;

import ch.talterio.model.validation.ValidationMessageList;
import ch.talterio.model.validation.Validator;

import javax.swing.AbstractListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The messages of the last validation as a list: the errors, then the warnings (each a
 * {@link ValidationMessageList.Message}); follows every change of the two lists.
 */
public class FileListProvider extends AbstractListModel implements ChangeListener {

	private static FileListProvider instance;

	private FileListProvider() {
		Validator.getInstance().getErrors().addChangeListener(this);
		Validator.getInstance().getWarnings().addChangeListener(this);
	}

	public static synchronized FileListProvider getInstance() {
		if (instance == null) {
			instance = new FileListProvider();
		}
		return instance;
	}

	@Override
	public int getSize() {
		return Validator.getInstance().getErrors().size() + Validator.getInstance().getWarnings().size();
	}

	@Override
	public Object getElementAt(int index) {
		ValidationMessageList errors = Validator.getInstance().getErrors();
		// Indices below the error count are errors and the rest are warnings shifted down: with 3
		// errors, index 4 gives warning 1.
		return index < errors.size() ? errors.getMessage(index)
				: Validator.getInstance().getWarnings().getMessage(index - errors.size());
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// The range end spans the whole list, since the old size is not known.
		fireContentsChanged(this, 0, Integer.MAX_VALUE);
	}
}

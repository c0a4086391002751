package ch.talterio.jfw.undo;

import javax.swing.Action;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * The undo history of the application. Edits reported to it (it listens for undoable edits) can be
 * undone and redone; the registered undo and redo actions are enabled only while there is
 * something to undo or redo.
 */
public class UndoSupport implements UndoableEditListener {

	private static UndoSupport instance = null;

	private final UndoManager manager = new UndoManager();
	private Action undoAction;
	private Action redoAction;

	/**
	 * Synchronized, so two threads cannot create separate histories.
	 */
	public static synchronized UndoSupport getInstance() {
		if (instance == null) {
			instance = new UndoSupport();
		}
		return instance;
	}

	public void setUndoAction(Action action) {
		undoAction = action;
		// Setting an action brings its enabled state in line with the history at once.
		update();
	}

	public void setRedoAction(Action action) {
		redoAction = action;
		update();
	}

	public void undoableEditHappened(UndoableEditEvent e) {
		// UndoManager may merge the edit into the previous one; either way both actions are
		// updated.
		manager.addEdit(e.getEdit());
		update();
	}

	public void undo() {
		try {
			// With nothing to undo this throws; the exception is swallowed, so an action that is
			// still enabled just does nothing.
			manager.undo();
		} catch (CannotUndoException e) {
			// nothing left to undo
		}
		// Runs even after a failed undo, so the actions match the history again.
		update();
	}

	public void redo() {
		try {
			manager.redo();
		} catch (CannotRedoException e) {
			// nothing left to redo
		}
		update();
	}

	private void update() {
		if (undoAction != null) {
			undoAction.setEnabled(manager.canUndo());
		}
		if (redoAction != null) {
			redoAction.setEnabled(manager.canRedo());
		}
	}
}

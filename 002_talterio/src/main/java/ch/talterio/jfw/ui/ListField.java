package ch.talterio.jfw.ui;

import javax.swing.JList;

/** List selection input (program 002). */
public class ListField extends JList<Object> {
	/**
	 * Elements are plain Objects; callers cast the selected values themselves.
	 */
	private static final long serialVersionUID = 1L;
}

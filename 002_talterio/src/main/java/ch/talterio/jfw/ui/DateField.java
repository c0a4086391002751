package ch.talterio.jfw.ui;

/** Date input (dd.MM.yyyy) under the name program 002 imports (thin subclass of jfw.gui.DateField). */
public class DateField extends ch.talterio.jfw.gui.DateField implements DirtyField {
	private static final long serialVersionUID = 1L;
}

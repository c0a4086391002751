package ch.talterio.jfw.widgets;

/** A window that can own the dialogs its fields open (calculator, date chooser). */
public interface DialogOwner {
}

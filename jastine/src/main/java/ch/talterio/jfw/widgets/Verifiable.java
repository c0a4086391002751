package ch.talterio.jfw.widgets;

/** A form field that verifies and commits the input of its editor (see {@link ch.talterio.jfw.ui.EditorContainer}). */
public interface Verifiable extends ch.talterio.jfw.ui.EditorContainer {
}

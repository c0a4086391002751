package ch.talterio.jastine;

/**
 * A view shown in a popup window into which a document (e.g. the guidelines) is loaded.
 */
public interface PopupView {
}

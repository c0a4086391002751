package ch.talterio.jastine.handler;

/**
 * Handles a click on a form instance; stored with the instance (FormInstance.setClickHandler).
 */
public interface ClickHandler {
}

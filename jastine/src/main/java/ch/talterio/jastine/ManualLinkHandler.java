package ch.talterio.jastine;

/**
 * Handles the links of the manual window (the program's start class).
 */
public interface ManualLinkHandler {
}

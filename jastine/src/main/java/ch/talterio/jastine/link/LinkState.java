package ch.talterio.jastine.link;

/**
 * State source of a link field (widget Chooser); accepted and not used by the field itself.
 */
public interface LinkState {
}

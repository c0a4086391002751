package ch.talterio.jastine.link;

/**
 * Getter or setter of the value a link field (widget Chooser, PageLinkButton) shows; handed to the
 * button as a pair.
 */
public interface LinkAccessor {
}

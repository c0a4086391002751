package ch.talterio.jastine.startpanel;

/**
 * A start panel host that also decides on the transfer button and the header.
 */
public interface ExtendedStartPanelHost extends StartPanelHost {

	boolean isTransferEnabled();

	String getSubtitle();

	boolean isCompactHeader();
}

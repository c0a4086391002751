package ch.talterio.jastine.pub.gr.nat.splitter;

/**
 * Callback the page model uses to ask its view to redraw after the selection or page data changed.
 */
public interface Refreshable {
	
	public void refreshAll();
	
	/**
	 * Refresh only the panels (list and editor)
	 */
	public void refreshPanels();
}

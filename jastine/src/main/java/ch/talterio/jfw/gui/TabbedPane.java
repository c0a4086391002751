/*
 * Makes a JTabbedPane that treats tab titles as resource keys: insertTab, which JTabbedPane's
 * addTab methods call, and setTitleAt look the key up in Messages before storing it.
 */
package ch.talterio.jfw.gui;

import ch.talterio.jfw.Messages;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/** Tabbed pane whose tab titles are resource keys. */
public class TabbedPane extends JTabbedPane {
	private static final long serialVersionUID = 1L;

	public TabbedPane() {
		super();
	}

	public TabbedPane(int tabPlacement) {
		super(tabPlacement);
	}

	public TabbedPane(int tabPlacement, int tabLayoutPolicy) {
		super(tabPlacement, tabLayoutPolicy);
	}

	@Override
	public void insertTab(String titleKey, Icon icon, Component component, String tip, int index) {
		// Null and empty keys pass through without a lookup; any other key is replaced by its
		// Messages text, so getTitleAt returns that text, not the key.
		super.insertTab(titleKey == null || titleKey.isEmpty() ? titleKey : Messages.getInstance().getString(titleKey),
				icon, component, tip, index);
	}

	@Override
	public void setTitleAt(int index, String titleKey) {
		super.setTitleAt(index, titleKey == null || titleKey.isEmpty() ? titleKey : Messages.getInstance().getString(titleKey));
	}
}

package ch.talterio.jastine.pub.gr.jur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.HelpAction;
import ch.talterio.actions.InfoAction;
import ch.talterio.jastine.help.pdf.ManualFrame;
import ch.talterio.jastine.pub.gr.jur.blankforms.AboutDialog;

import java.awt.Component;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program's own start path (Start.main, no licence file: standard edition) up to its main
 * window: menus, toolbar and the start panel in place of the (not yet opened) document; its menus
 * and titles read as texts (view menu, manual, info); the zoom box on a new return's page. Runs under Xvfb.
 */
public class StartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startOpensMainWindowWithMenusToolbarAndStartPanel() throws Exception {
		// A fresh home folder means a new user's settings, which the options check further down
		// relies on.
		Gui.start(tmp.newFolder("home"));
		ApplicationWindow window = Start.getInstance().getMainFrame();
		StartView startView = Gui.find(window, StartView.class, null);

		assertTrue(window.isShowing());
		assertNotNull("start panel shown", startView);
		assertTrue(startView.isShowing());
		JMenuBar menus = window.getJMenuBar();
		// Datei, Bearbeiten, Ansicht, Formulare, Steuerberechnung, Beilagen, Extras, Hilfe
		assertEquals(8, menus.getMenuCount());
		assertTrue(Start.getInstance().getMainToolBarPanel().isShowing());
		assertTrue(Start.getInstance().getMainToolBarPanel().getComponentCount() > 0);
		// The fit-width entry sits at index 7 of the zoom box. The "abc" step at the end selects
		// it by this text.
		assertEquals("Seitenbreite", Gui.find(window, ch.talterio.jastine.gui.ZoomComboBox.class, null).getItemAt(7));
		JMenu view = menus.getMenu(2);
		for (Component item : view.getMenuComponents()) {
			if (item instanceof javax.swing.JMenuItem) {
				// Each item is checked on its own, so the failure message names the item whose
				// text is wrong.
				assertFalse(((javax.swing.JMenuItem) item).getText(), ((javax.swing.JMenuItem) item).getText().startsWith("menuItem"));
			}
		}

		Gui.choose(HelpAction.class);
		ManualFrame manual = Gui.waitFor(ManualFrame.class);
		assertNotNull(manual);
		assertEquals("Anleitung SofTax GR 2021 JP", manual.getTitle());
		Gui.choose(InfoAction.class);
		AboutDialog info = Gui.waitFor(AboutDialog.class);
		assertNotNull(info);
		List<JLabel> labels = Gui.collect(info, JLabel.class);
		assertTrue(labels.stream().anyMatch(l -> "1.0.0 (Build 1.0)".equals(l.getText())));

		// Extras > Optionen shows the automatic update check as a new user's setting is: off
		Gui.closeDialogs();
		Gui.choose(ch.talterio.actions.OptionsAction.class);
		ch.talterio.jastine.pub.gr.jur.dialogs.DialogHelper options = Gui.waitFor(ch.talterio.jastine.pub.gr.jur.dialogs.DialogHelper.class);
		assertFalse(Gui.find(options, javax.swing.JCheckBox.class, "Beim Start nach neuen Programmversionen suchen").isSelected());

		// a new return's HA page: 50% in the toolbar's zoom box halves the page at once
		Gui.closeDialogs();
		Gui.openNewReturn(new java.io.File(tmp.getRoot(), "muster.softaxj21"));
		Component page = (Component) ch.talterio.jastine.AppContext.getInstance().getCurrentPage();
		int width = page.getPreferredSize().width;
		ch.talterio.jastine.gui.ZoomComboBox box = Gui.find(window, ch.talterio.jastine.gui.ZoomComboBox.class, null);
		// invokeAndWait ensures the width is read only after the selection has been handled on the
		// event thread.
		javax.swing.SwingUtilities.invokeAndWait(() -> box.setSelectedItem("50%"));
		// A delta of 1 allows for integer rounding. For example, a width of 595 may become 297 or
		// 298.
		assertEquals(width / 2, page.getPreferredSize().width, 1);
		// "abc" puts the fit width back as it was chosen
		javax.swing.SwingUtilities.invokeAndWait(() -> { box.setSelectedItem("Seitenbreite"); box.setSelectedItem("abc"); });
		assertEquals("Seitenbreite", box.getSelectedItem());
	}
}

package ch.talterio.jastine.pub.startpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.features.filelist.FileListPanel;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.test.Screen;
import ch.talterio.jfw.ResourceManager;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseEvent;
import java.nio.file.Files;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The check (Extras > Prüfen) of a new return whose required birth date is empty: the
 * check panel lists that rule and shows its page; chosen from another page (double click), the
 * message shows the page again with the focus in the birth date field. Runs under Xvfb.
 */
public class CheckViewTest {

	/** Chooses the item with the text of that key (of the Forms menu, else of the main window's menus). */
	private static void choose(boolean forms, String key) throws Exception {
		String text = ResourceManager.getInstance().getString(key);
		SwingUtilities.invokeAndWait(() -> {
			JMenu menu = forms ? Start.getInstance().getFormMenu() : null;
			JMenuBar bar = Start.getInstance().getWindow().getJMenuBar();
			// With a Forms menu, only that one menu is searched (one pass); otherwise every menu
			// of the bar is.
			for (int m = 0; m < (menu != null ? 1 : bar.getMenuCount()); m++) {
				JMenu in = menu != null ? menu : bar.getMenu(m);
				for (int i = 0; in != null && i < in.getItemCount(); i++) {
					// getItem is null for separators, so those are skipped.
					if (in.getItem(i) != null && text.equals(in.getItem(i).getText())) {
						in.getItem(i).doClick();
						// The return ends the lambda at the first match; only a search without a
						// match reaches the error.
						return;
					}
				}
			}
			// Thrown on the event thread; invokeAndWait passes it back wrapped in an
			// InvocationTargetException, which fails the test.
			throw new AssertionError(text + " not in the menus");
		});
	}

	@Test
	public void brokenRuleIsListedAndFollowedToItsField() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("vstax-home").toString());
		Start.main(new String[] { "noupdatecheck" });
		final Start start = Start.getInstance();
		// Waits at most 100 x 100 ms = 10 s for the window; the test goes on even if it never
		// shows.
		for (int i = 0; i < 100 && !start.getWindow().isShowing(); i++) {
			Thread.sleep(100);
		}
		// a new return (as NewAction after the start wizard) without birth date, on the page of VV
		SwingUtilities.invokeAndWait(() -> {
			AppContext record = start.createRecordCopy();
			record.getModel().getChild("StaticElements").getElement("MDT_CName").setValue("Checkmuster");
			start.setRecord(record);
			ProfileSettings.getInstance().showFirstPage();
		});
		FormNavigationTest.waitForPage("HA");
		choose(true, "_formVV");
		FormNavigationTest.waitForPage("VV");

		// Extras > Prüfen: the panel lists the empty required field and shows its page
		choose(false, "_menuItemPruefen");
		FormNavigationTest.waitForPage("HA");
		// The check's list is the first JList inside the FileListPanel.
		final JList list = Screen.collect(Screen.find(start.getWindow(), FileListPanel.class, null), JList.class).get(0);
		// Exactly one message: the empty birth date is the only broken rule of this return.
		assertEquals(1, list.getModel().getSize());
		assertTrue(list.getModel().getElementAt(0).toString(), list.getModel().getElementAt(0).toString().contains("MDT_DGeburtsdatum"));

		// chosen (double click) from another page: the page of the field, the focus in it
		choose(true, "_formVV");
		FormNavigationTest.waitForPage("VV");
		SwingUtilities.invokeAndWait(() -> {
			list.setSelectedIndex(0);
			// The selection is set first, then a click count of 2 at (5,5) makes a double click on
			// message 0.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false));
		});
		FormNavigationTest.waitForPage("HA");
		Component focused = null;
		// Waits at most 50 x 100 ms = 5 s for the focus to reach an editor inside a FormField.
		for (int i = 0; i < 50 && !(focused != null && focused.getParent() instanceof FormField); i++) {
			Thread.sleep(100);
			focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		}
		// The focus owner is the editor; its parent FormField names the field.
		assertEquals("MDT_DGeburtsdatum", ((FormField) focused.getParent()).getPageSettings().getName());

		SwingUtilities.invokeAndWait(() -> {
			// Changes are cleared before the record is dropped, so closing it leaves nothing
			// unsaved.
			start.getRecord().getFormData().clearChanged();
			start.setRecord(null);
		});
	}
}

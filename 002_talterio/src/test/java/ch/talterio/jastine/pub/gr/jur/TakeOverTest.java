package ch.talterio.jastine.pub.gr.jur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import ch.talterio.jastine.AppContext;
import ch.talterio.jfw.data.date.DateValue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Take over last year's return: the start panel lists the returns of the previous period
 * (softaxj20 in its folder); a double click takes one over as a new return of 2021 with its values
 * and its business year moved on by one year.
 */
public class TakeOverTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void previousYearReturnIsTakenOverWithItsValues() throws Exception {
		File home = tmp.newFolder("home");
		Gui.start(home);
		// The previous period's returns are looked up in this folder under the home. The return is
		// written after the start, so the start panel is set visible again to list it.
		File previous = new File(home, "SofTax GR/SofTax GR 2020 JP");
		previous.mkdirs();
		Gui.writePreviousYearReturn(previous, "muster.softaxj20", "123456");
		SwingUtilities.invokeAndWait(() -> Start.getInstance().getMainFrame().setStartPanelVisible(true));

		List<JList> lists = Gui.collect(Gui.find(Start.getInstance().getMainFrame(), StartView.class, null), JList.class);
		// The start panel's second list holds the previous year's returns. Exactly one is expected
		// there.
		JList vorjahr = lists.get(1);
		assertEquals(1, vorjahr.getModel().getSize());
		SwingUtilities.invokeLater(() -> {
			vorjahr.setSelectedIndex(0);
			// A click count of 2 makes this a double click. It runs later on the event thread, so
			// a dialog it opens cannot block the test thread.
			vorjahr.dispatchEvent(new MouseEvent(vorjahr, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		// Waits up to 200 × 100 ms = 20 s for a page to be shown, then half a second more for the
		// take-over to finish.
		for (int i = 0; i < 200 && AppContext.getInstance().getCurrentPageCode() == null; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(500);
		assertNotNull(Start.getInstance().getCurrentDocument());
		assertEquals("HA", AppContext.getInstance().getCurrentPageCode());
		assertEquals("123456", AppContext.getInstance().getStaticElements().getElement("MDT_CRegNr").getText());
		assertEquals("Firma 123456",
				AppContext.getInstance().getStaticElements().getElement("MDT_CFirmaGenaueBezeichnung1").getText());
		// The business year has moved on by one year from the previous return's.
		assertEquals("01.01.2021", DateValue.toText(
				AppContext.getInstance().getStaticElements().getDateValue("MDT_DGeschaeftsjahrBeginn")));
	}
}

/*
 * Starts the whole program with a temporary home folder, opens dialogs through their registered
 * actions as menu items do, and inspects what they show. buttonsShownBy polls the open BaseDialogs
 * for the buttons of their south panel, and collect walks the component tree to find them.
 * closeDialogs disposes every visible JDialog, so each check starts and ends with no dialog open.
 * Actions are fired with invokeLater, so a modal dialog can block the event thread without
 * blocking the test.
 */
package ch.talterio.jfw.gui;

import static org.junit.Assert.assertEquals;

import ch.talterio.actions.PrintBlankAction;
import ch.talterio.jastine.pub.gr.jur.Gui;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.attachments.AddEditAttachmentDialog;
import ch.talterio.jastine.pub.gr.jur.attachments.actions.AddAttachmentAction;
import ch.talterio.jastine.pub.gr.jur.attachments.splitter.SplitterDialog;
import ch.talterio.jfw.action.ActionRegistry;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Dialogs keep their buttons (framework BaseDialog): blank forms chooses none and gets OK and
 * cancel; the attachment dialog replaces its content pane and keeps its OK and cancel. A dialog
 * keeps the size it was given: the splitter of an attachment of two pages opens at 600x800.
 */
public class DialogButtonsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void blankFormsAndAttachmentDialogsShowOkAndCancel() throws Exception {
		// The home folder is redirected before Start.main runs, so the program's files go to the
		// temporary folder.
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		Start.main(new String[] { "noupdatecheck" });
		// Startup dialogs are closed and a new return is made current, so the actions are fired
		// with a document open.
		SwingUtilities.invokeAndWait(() -> {
			closeDialogs();
			Start.getInstance().setCurrentDocument(Start.getInstance().createNewDocument());
		});
		assertEquals("[OK, Abbrechen]", buttonsShownBy(PrintBlankAction.class));
		assertEquals("[OK, Abbrechen]", buttonsShownBy(AddAttachmentAction.class));
	}

	@Test
	public void splitterOpensAtTheSizeItWasGiven() throws Exception {
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		Start.main(new String[] { "noupdatecheck" });
		File pdf = tmp.newFile("belege.pdf");
		// The attachment has two pages, each a default PDFBox page, saved to the file the dialog
		// is given.
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.addPage(new PDPage());
			doc.save(pdf);
		}
		SwingUtilities.invokeAndWait(() -> {
			closeDialogs();
			Start.getInstance().setCurrentDocument(Start.getInstance().createNewDocument());
		});
		SwingUtilities.invokeLater(() -> ((javax.swing.Action) ActionRegistry.getAction(AddAttachmentAction.class)).actionPerformed(new ActionEvent(this, 0, null)));
		AddEditAttachmentDialog add = Gui.waitFor(AddEditAttachmentDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			List<JTextComponent> fields = Gui.collect(add, JTextComponent.class);
			fields.get(0).setText(pdf.getPath());
			fields.get(1).setText("Belege");
		});
		Gui.click(add, "OK");
		// "Hier beginnt eine neue Beilage": split it
		Gui.click(Gui.waitFor("SofTax GR 2021 JP"), "Ja");
		SplitterDialog splitter = Gui.waitFor(SplitterDialog.class);
		// The size is read before closing but asserted only after, so a failing assertion does not
		// leave the splitter open.
		Dimension shown = splitter.getSize();
		SwingUtilities.invokeAndWait(DialogButtonsTest::closeDialogs);
		assertEquals(new Dimension(600, 800), shown);
	}

	/** Starts the action as its menu item does and returns the texts of the buttons its dialog shows. */
	private static String buttonsShownBy(Class<? extends javax.swing.Action> action) throws Exception {
		SwingUtilities.invokeLater(() -> ((javax.swing.Action) ActionRegistry.getAction(action)).actionPerformed(new ActionEvent(action, 0, null)));
		List<String> texts = new ArrayList<>();
		// Polls every 200 ms for up to 30 seconds; if no dialog shows buttons by then, the result
		// is [].
		long end = System.currentTimeMillis() + 30000;
		while (texts.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					// Only showing BaseDialogs count, so dialogs already disposed by an earlier
					// check are ignored.
					if (w instanceof BaseDialog && w.isShowing()) {
						collect(((BaseDialog) w).getSouthPanel(), texts);
					}
				}
			});
		}
		SwingUtilities.invokeAndWait(DialogButtonsTest::closeDialogs);
		return texts.toString();
	}

	private static void collect(Container c, List<String> texts) {
		for (Component child : c.getComponents()) {
			// A button counts only if it is shown, laid out with a width and inside its dialog's
			// content pane. Other containers are searched deeper, but a button that is found is
			// not searched further.
			if (child instanceof AbstractButton && child.isShowing() && child.getWidth() > 0
					&& SwingUtilities.isDescendingFrom(child, ((JDialog) SwingUtilities.getWindowAncestor(child)).getContentPane())) {
				texts.add(((AbstractButton) child).getText());
			} else if (child instanceof Container) {
				collect((Container) child, texts);
			}
		}
	}

	private static void closeDialogs() {
		// Iterates over every window the runtime knows of and disposes only the visible dialogs,
		// so the main frame stays open.
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isVisible()) {
				w.dispose();
			}
		}
	}
}

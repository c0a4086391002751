package ch.talterio.jastine.pub.gr.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.Controller;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.model.RecordTable;
import ch.talterio.jastine.persistence.files.TaxReturn;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each on a new return, through the main window's menus and toolbar: pages, forms and
 * the history; table rows; the representation, note and calculation forms.
 */
public class NavigationTest {

	/**
	 * The program starts once for all tests; newReturn gives each test a fresh return on HA page
	 * 1.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startProgram() throws Exception {
		Gui.start(tmp.newFolder("home"));
	}

	@Before
	public void newReturn() throws Exception {
		TaxReturn form = Start.getInstance().createForm();
		SwingUtilities.invokeAndWait(() -> {
			Start.getInstance().setCurrentForm(form);
			Controller.getInstance().setCurrentPage("HA", 1);
		});
		// Lets the work queued by the page switch finish before the test starts.
		SwingUtilities.invokeAndWait(() -> { });
	}

	private static String shown() throws Exception {
		SwingUtilities.invokeAndWait(() -> { });
		String t = Start.getInstance().getMainFrame().getTitle();
		// The title ends with " - " and the page shown; +3 skips the separator: "... - HA Seite 2"
		// gives "HA Seite 2".
		return t.substring(t.lastIndexOf(" - ") + 3);
	}

	/** Page menu items, next/previous, forms, the history back and forward. */
	@Test
	public void pagesFormsAndHistory() throws Exception {
		Gui.menu("Ansicht", "Seite 2");
		assertEquals("HA Seite 2", shown());
		Gui.menu("Bearbeiten", "Nächste Seite");
		assertEquals("HA Seite 3", shown());
		Gui.menu("Ansicht", "Zurück");
		assertEquals("HA Seite 2", shown());
		Gui.menu("Formulare", "BA");
		assertEquals("BA Seite 1", shown());
		Gui.menu("Formulare", "LA");
		assertEquals("LA Seite 1", shown());
		Gui.menu("Bearbeiten", "Verlauf zurück");
		assertEquals("BA Seite 1", shown());
		Gui.menu("Bearbeiten", "Verlauf vorwärts");
		assertEquals("LA Seite 1", shown());
		// on a later page of a form the history steps back page by page first
		Gui.menu("Bearbeiten", "Verlauf zurück");
		Gui.menu("Bearbeiten", "Verlauf zurück");
		assertEquals("HA Seite 2", shown());
		Gui.menu("Bearbeiten", "Verlauf zurück");
		assertEquals("HA Seite 1", shown());

		// the toolbar's Steuererklärung opens the main form; an Aufstellung opens its table's dialog
		Gui.menu("Formulare", "BA");
		Gui.tool(ch.talterio.actions.TaxReturnAction.class);
		assertEquals("HA Seite 1", shown());
		Gui.menu("Formulare", "Aufstellungen", "PB Berufsauslagen Mann");
		ch.talterio.jastine.gui.TableEditorDialog table = Gui.waitFor(ch.talterio.jastine.gui.TableEditorDialog.class);
		assertEquals("PB Berufsauslagen Mann", table.getTitle());
		assertEquals("Bezeichnung", table.getTable().getColumnModel().getColumn(0).getHeaderValue());
		Gui.closeDialogs();
		// with no page shown (a new return whose personal data were closed by the close box) too; its row is kept
		TaxReturn blank = Start.getInstance().createForm();
		SwingUtilities.invokeAndWait(() -> Start.getInstance().setCurrentForm(blank));
		Gui.menu("Formulare", "Aufstellungen", "PB Berufsauslagen Mann");
		ch.talterio.jastine.gui.TableEditorDialog pb = Gui.waitFor(ch.talterio.jastine.gui.TableEditorDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// Editing row 0 starts its editor; the text typed into it is stored when OK is
			// clicked.
			pb.getTable().editCellAt(0, 0);
			Gui.find((java.awt.Container) pb.getTable().getEditorComponent(), javax.swing.text.JTextComponent.class, null).setText("Fahrkosten");
		});
		Gui.click(pb, "OK");
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("Fahrkosten", column((RecordTable) Controller.getInstance().getMainSection().getElement("PB_TblEffBerufsauslagen"), "PB_ColCBezeichnung"));
	}

	/** The values of the column, row by row. */
	private static String column(RecordTable table, String column) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < table.getRowCount(); i++) {
			// Values are joined by commas; an empty value leaves an empty place, as in "200,,100".
			b.append(i > 0 ? "," : "").append(table.getRowAt(i).getElement(column).getText());
		}
		return b.toString();
	}

	/** Puts the focus into the page's cell of the row and column (as a click into it does). */
	private static void focusCell(RecordTable table, int row, String column) throws Exception {
		java.awt.Component[] owner = new java.awt.Component[1];
		// requestFocusInWindow works only in the focused window, so the main frame is brought to
		// the front first.
		if (!Start.getInstance().getMainFrame().isFocused()) {
			SwingUtilities.invokeAndWait(() -> {
				Start.getInstance().getMainFrame().toFront();
				Start.getInstance().getMainFrame().requestFocus();
			});
		}
		for (int i = 0; i < 50 && !Start.getInstance().getMainFrame().isFocused(); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> {
			for (FormField f : Gui.fields()) {
				// The field is found by its model element; owner[0] stays null if no field shows
				// the cell, and the assertion below fails.
				if (f.getPageSettings() == table.getRowAt(row).getElement(column)) {
					owner[0] = (java.awt.Component) f.getOwner();
					owner[0].requestFocusInWindow();
				}
			}
		});
		// Focus changes arrive later; poll up to 5 s for the cell to own the focus.
		for (int i = 0; i < 50 && java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != owner[0]; i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(owner[0] + " / " + java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(), java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == owner[0]);
	}

	/** Presses the marker of the row (a click on it selects the row and takes the focus). */
	private static void pressMarker(RecordTable table, int row) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Only markers on the page shown are searched; the match is the marker whose row
			// selection is the table row.
			for (ch.talterio.jastine.border.MarkerButton m : Gui.collect((java.awt.Container) ch.talterio.jastine.TaxManager
					.getInstance().getCurrentFormPage().asComponent(), ch.talterio.jastine.border.MarkerButton.class)) {
				if (m.getRow().getSelection() == table.getRowAt(row)) {
					m.requestFocusInWindow();
					// A press with button 1 down, at 4,4 inside the marker, starts a click as a
					// user's would.
					m.dispatchEvent(new java.awt.event.MouseEvent(m, java.awt.event.MouseEvent.MOUSE_PRESSED,
							System.currentTimeMillis(), java.awt.event.InputEvent.BUTTON1_DOWN_MASK, 4, 4, 1, false,
							java.awt.event.MouseEvent.BUTTON1));
					return;
				}
			}
			throw new AssertionError("no marker for row " + row);
		});
		// 300 ms for the focus and selection changes the press starts.
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * The toolbar's row actions on the table of HA page 4 (a row appended from a cell; a row
	 * chosen by its marker, then moved up from its cell, inserted before, deleted: a middle and the
	 * last row, nothing thrown or logged); Löschen clears the focused field; Formular Löschen
	 * removes a form and its own values after the question.
	 */
	@Test
	public void tableRowsFieldAndForm() throws Exception {
		Gui.menu("Formulare", "HA");
		Gui.menu("Ansicht", "Seite 4");
		RecordTable table = (RecordTable) Controller.getInstance().getDocument().getElement("HA").getElement("HA4_TblVerluste");
		String amount = "HA4_ColNBetrag";
		// Logged and uncaught exceptions go into one list, which must still be "[]" after the row
		// actions.
		java.util.List<Throwable> errors = Gui.loggedExceptions();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
		// Row 0 holds 100 before the append, so the order shows: 100,200 after it, 200,100 after
		// moving up.
		SwingUtilities.invokeAndWait(() -> table.getRowAt(0).getElement(amount).setValue("100"));
		focusCell(table, 0, amount);
		Gui.tool(ch.talterio.actions.RowAddAction.class);
		SwingUtilities.invokeAndWait(() -> table.getRowAt(1).getElement(amount).setValue("200"));
		assertEquals("100,200", column(table, amount));
		pressMarker(table, 1);
		focusCell(table, 1, amount);
		Gui.tool(ch.talterio.actions.MoveRowUpAction.class);
		assertEquals("200,100", column(table, amount));
		pressMarker(table, 1);
		focusCell(table, 1, amount);
		// Up then down brings the moved value back: 200,100 again.
		Gui.tool(ch.talterio.actions.MoveRowUpAction.class);
		Gui.tool(ch.talterio.actions.MoveRowDownAction.class);
		assertEquals("200,100", column(table, amount));
		pressMarker(table, 1);
		// The new row goes before the marked row 1, leaving an empty middle row.
		Gui.tool(ch.talterio.actions.InsertRowAction.class);
		assertEquals("200,,100", column(table, amount));
		pressMarker(table, 1);
		Gui.tool(ch.talterio.actions.RowDeleteAction.class);
		assertEquals("200,100", column(table, amount));

		// Bearbeiten > Löschen empties the focused field; leaving it stores the empty value
		focusCell(table, 1, amount);
		Gui.menu("Bearbeiten", "Löschen");
		// Moving the focus to row 0 stores the emptied row 1, so the column reads "200,".
		focusCell(table, 0, amount);
		assertEquals("200,", column(table, amount));
		pressMarker(table, 1);
		Gui.tool(ch.talterio.actions.RowDeleteAction.class);
		assertEquals("200", column(table, amount));
		assertEquals("[]", errors.toString());
		// The default handler is reset so that later tests do not add to this list.
		Thread.setDefaultUncaughtExceptionHandler(null);

		// Formular Löschen removes SA and the row of its table; the other forms keep their values
		RecordTable debts = (RecordTable) Controller.getInstance().getMainSection().getElement("SA1_TblSchuldenA");
		String debt = "SA1_ColNABetrag";
		SwingUtilities.invokeAndWait(() -> {
			// SA gets a value so the delete has something to remove; HA's row and the name must
			// keep theirs.
			debts.getRowAt(0).getElement(debt).setValue("250000");
			table.getRowAt(0).getElement(amount).setValue("100");
			Controller.getInstance().getMainSection().getElement("MDT_CName").setValue("Muster");
		});
		Gui.menu("Formulare", "SA");
		Gui.menu("Bearbeiten", "Formular Löschen");
		javax.swing.JDialog question = Gui.waitFor("SofTax");
		Gui.click(question, "Ja");
		// The delete and the switch to HA page 1 run later; poll up to 5 s.
		for (int i = 0; i < 50 && !"HA Seite 1".equals(shown()); i++) {
			Thread.sleep(100);
		}
		assertEquals("HA Seite 1", shown());
		for (java.util.Iterator i = Start.getInstance().getFormSections(); i.hasNext();) {
			assertTrue(!"SA".equals(((ch.talterio.jastine.model.FormInstance) i.next()).getDefinition().getId()));
		}
		assertEquals("100", column(table, amount));
		assertEquals("Muster", Controller.getInstance().getMainSection().getElement("MDT_CName").getText());
		// SA opened again is a new one: its table there, empty, with its cells on the page
		Gui.menu("Formulare", "SA");
		assertEquals("SA Seite 1", shown());
		// Reopened, SA's table is the same object, now emptied.
		assertTrue(Controller.getInstance().getMainSection().getElement("SA1_TblSchuldenA") == debts);
		assertEquals("", column(debts, debt));
		assertTrue(Gui.fields().stream().anyMatch(f -> f.getPageSettings() == debts.getRowAt(0).getElement(debt)));
	}

	/**
	 * Vertretung, Privat Notiz and Steuerberechnung open their forms and keep the values
	 * typed; Wechsel Art makes the return one of another type (HC) with the personal data kept.
	 */
	@Test
	public void formsOfTheReturnAndChangeOfType() throws Exception {
		// Each row holds the menu, the item, the form expected, the element written (null: none)
		// and its value.
		String[][] forms = {{"Extras", "Vertretung", "VV", "MDT_CVertreterAdr1", "Treuhand AG"},
				{"Extras", "Privat Notiz", "PN", "MDT_CPrivateNotize", "Notiz"},
				{"Steuerberechnung", "Steuerberechnung", "SB", null, null}};
		for (String[] f : forms) {
			Gui.menu(f[0], f[1]);
			assertEquals(f[2] + " Seite 1", shown());
			if (f[3] != null) {
				FormField field = Gui.fields().stream()
						.filter(x -> x.getPageSettings() == Controller.getInstance().getMainSection().getElement(f[3]))
						.findFirst().get();
				SwingUtilities.invokeAndWait(() -> {
					((ch.talterio.jastine.form.item.FormTextField) field.getOwner()).setText(f[4]);
					assertTrue(field.tryCommit());
				});
			}
		}
		Gui.menu("Extras", "Vertretung");
		assertEquals("Treuhand AG", Controller.getInstance().getMainSection().getElement("MDT_CVertreterAdr1").getText());
		Gui.menu("Extras", "Privat Notiz");
		assertEquals("Notiz", Controller.getInstance().getMainSection().getElement("MDT_CPrivateNotize").getText());

		// Name and a valid birth date are set before Wechsel Art; the new type's return must keep
		// both.
		SwingUtilities.invokeAndWait(() -> Controller.getInstance().getMainSection().getElement("MDT_CName").setValue("Muster"));
		SwingUtilities.invokeAndWait(() -> ((ch.talterio.jastine.model.DataElement) Controller.getInstance().getMainSection().getElement("MDT_DGeburtsdatum")).setValueIfValid("05.01.1980"));
		Gui.menu("Bearbeiten", "Wechsel Art");
		javax.swing.JDialog type = Gui.waitFor(ch.talterio.jastine.pub.gr.nat.dialogs.TaxDeclarationTypeDialog.class);
		Gui.click(type, ch.talterio.jfw.Messages.getInstance().getString("_LblPersonenMitWohnsitzInEinemAnderenKanton"));
		Gui.click(type, "Weiter");
		Gui.click(Gui.waitFor(ch.talterio.jfw.Messages.getInstance().getString("_TitelSteuererklaerungsArtWechseln")), "OK");
		// the personal data of the return of the new type
		Gui.waitFor(ch.talterio.jastine.pub.gr.nat.dialogs.ConfirmableDialog.class);
		assertEquals("HC", Workflow.getInstance().getDeclarationType());
		assertEquals("05.01.1980", Controller.getInstance().getMainSection().getElement("MDT_DGeburtsdatum").getText());
		assertEquals("Muster", Controller.getInstance().getMainSection().getElement("MDT_CName").getText());
		Gui.closeDialogs();
	}

	/**
	 * In the personal data the municipality's info button opens the mail dialog; its link
	 * hands the mail to the desktop's mail program, or tells that there is none.
	 */
	@Test
	public void mailToTheMunicipality() throws Exception {
		Gui.menu("Bearbeiten", "Personalien");
		ch.talterio.jastine.pub.gr.nat.masterdata.MasterDataDialog data = Gui.waitFor(ch.talterio.jastine.pub.gr.nat.masterdata.MasterDataDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			data.getPersonalData().getRegisterNrField().initText("901-123.45.678.901");
			data.getPersonalData().commitRegisterNr();
			for (javax.swing.AbstractButton b : Gui.collect(data.getContentPane(), javax.swing.AbstractButton.class)) {
				if (b.getAction() instanceof ch.talterio.actions.GemeindeInfoAction) {
					// Clicked later, so this invokeAndWait returns before the mail dialog opens.
					SwingUtilities.invokeLater(b::doClick);
				}
			}
		});
		javax.swing.JDialog mail = Gui.waitFor(ch.talterio.jastine.pub.gr.nat.dialogs.SupportEMailDialog.class);
		Gui.click(mail, ch.talterio.jfw.Messages.getInstance().getString("_DlgSteuergemeindeSendMail"));
		// Only without a desktop mail program is a message expected; with one, nothing is waited
		// for.
		if (!java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.MAIL)) {
			// the message (titled with the tax year) that there is no mail program
			assertTrue(Gui.waitFor("2021") != null);
		}
		Gui.closeDialogs();
	}
}

package ch.talterio.jastine.inside.recorder;

import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.DateField;
import ch.talterio.jastine.link.RepaintEvent;
import ch.talterio.jastine.link.HistoryEvent;
import ch.talterio.jastine.link.ProjectClosedEvent;
import ch.talterio.jastine.link.HistoryChangedEvent;
import ch.talterio.jastine.link.ExecuteActionEvent;
import ch.talterio.jastine.link.ChangeLogEvent;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.inside.JstInsideFrame;
import ch.talterio.jfw.swing.EditorHolder;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.event.ModelEvent;
import ch.talterio.jfw.event.ModelEventListener;
import ch.talterio.jfw.event.EventDispatcher;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.io.JfwFile;
import ch.talterio.jfw.types.date.DateValue;
import ch.talterio.jfw.util.StringUtils;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * <p>
 * Hauptklasse des Recorders.
 * </p>
 */
public class JstInsideRecorder implements ModelEventListener {

	static final Logger log = Logger.getLogger("jastine.inside.JstRecorder");

	static final String NEWLINE = "\r\n";

	public static final String RESET_FILE_EVENT = "resetFile";
	public static final String ADD_COMMAND_EVENT = "addCommand";

	public static final String SUITE_FILE_NAME = "suite.csv";
	public static final String CASE_FILE_NAME = "case.csv";

	// Actions zur Bedienung des Recorders.
	private EditorHolder captureAction = null;

	private EditorHolder stopAction = null;

	private EditorHolder playAction = null;

	private EditorHolder verifyAction = null;

	// Verweis auf das Hauptfenster
	private JstInsideFrame frame = null;

	// In diesem Array werden die Kommandos ausgeführt oder aufgezeichnet,
	// oder in Mischform beides.
	private ArrayList commands = null;

	// Gesetzte Skript-Variablen
	private HashMap variables = null;

	// Pfad des Hauptscripts
	private String rootScriptPath = null;

	// aktuelles Script File
	private File scriptFile = null;

	// Exitcode
	private int exitCode = 0;

	private int[] includeIndexes = null;

	// Registrierte PropertyChangeListener
	private ArrayList listeners = new ArrayList();

	// Aktuelle Include-Tiefe beim Laden
	private int includeDepth = 0;

	// Dateien, die gerade geladen werden
	private ArrayList loadingFiles = new ArrayList();

	/**
	 * Konstruktor. <code>parent</code>ist das JstInsideFrame.
	 *
	 * @param parent
	 *            Hauptfenster
	 */
	public JstInsideRecorder(JstInsideFrame parent) {
		super();
		this.frame = parent;
	}

	/**
	 * Script löschen und Variablen zurücksetzen.
	 */
	protected void resetScript() {
		commands = new ArrayList();

		resetVariables();

		// Listener über das Zurücksetzen informieren
		firePropertyChange(new PropertyChangeEvent(this, RESET_FILE_EVENT,
				null, null));
	}

	/**
	 * Löscht alle Variablen.
	 */
	protected void resetVariables() {
		variables = new HashMap();
	}

	/**
	 * Gibt <code>true</code> zurück, falls das Ziel-Skript Kommandos enthält,
	 * andernfalls <code>false</code>.
	 *
	 * @return Ist ein Skript verfügbar?
	 */
	public boolean isScriptAvailable() {
		return (commands != null && !commands.isEmpty());
	}

	/**
	 * Liefert Exitcode.
	 *
	 * @return Exitcode
	 */
	public int getExitCode() {
		return exitCode;
	}

	/**
	 * Startet die Aufzeichnung der Modell-Ereignisse.
	 */
	public void captureTaxModelEvents() {
		// eigentlich sollte das enablement, bzw. disablement schon gegeben
		// sein, aber stelle sicher, dass keine Programmierfehler hier zu
		// inkonsistenten Ereignissätzen führen.
		if (getCaptureAction().isEnabled()) {
			getCaptureAction().setEnabled(false);
			getStopAction().setEnabled(true);
			getVerifyAction().setEnabled(true);
			getPlayAction().setEnabled(false);

			if (isScriptAvailable()) {
				// Benutzer fragen, ob das bestehende Skript zurückgesetzt werden soll
				if (Dialogs.showOptionDialog(frame, "inside.frame.title",
						"inside.capture.appendquestion",
						3, 0) == 0) {
					resetScript();
				}
			} else {
				// zurücksetzen, falls das Skript leer ist.
				resetScript();
			}

			EventDispatcher.getInstance().addListener(ProjectClosedEvent.class, this);
			EventDispatcher.getInstance().addListener(HistoryEvent.class, this);
			EventDispatcher.getInstance().addListener(RepaintEvent.class, this);
			EventDispatcher.getInstance().addListener(ChangeLogEvent.class, this);
			EventDispatcher.getInstance().addListener(ExecuteActionEvent.class, this);
			EventDispatcher.getInstance().addListener(HistoryChangedEvent.class, this);
		}
	}

	/**
	 * Stoppt das Recording.
	 */
	public void stopCapture() {

		EventDispatcher.getInstance().removeListener(ProjectClosedEvent.class, this);
		EventDispatcher.getInstance().removeListener(HistoryEvent.class, this);
		EventDispatcher.getInstance().removeListener(RepaintEvent.class, this);
		EventDispatcher.getInstance().removeListener(ChangeLogEvent.class, this);
		EventDispatcher.getInstance().removeListener(ExecuteActionEvent.class, this);
		EventDispatcher.getInstance().removeListener(HistoryChangedEvent.class, this);

		getCaptureAction().setEnabled(true);
		getStopAction().setEnabled(false);
		getVerifyAction().setEnabled(false);
		getPlayAction().setEnabled(true);
	}

	/**
	 * Lädt die Test-Suite und spielt sie ab.
	 *
	 * @param file
	 *            file
	 */
	public void play(String file) {
		try {
			loadSuite(file);
			play();
		} catch (Exception e) {
			// Das Logging ist im "Faile-Fall" schon in load.
			exitCode = 1;
		}
	}

	/**
	 * Spielt das aktuelle Skript ab.
	 */
	public void play() {
		if (getPlayAction().isEnabled() && isScriptAvailable()) {
			getCaptureAction().setEnabled(false);
			getStopAction().setEnabled(true);
			getVerifyAction().setEnabled(false);
			getPlayAction().setEnabled(false);

			// Führe jedes Script-Kommando aus
			boolean breakProcessing = false;
			boolean skipRestEnDur = false;
			String activeScript = "";
			int automatIndex = -1;

			log.info("***");
			log.info("Playing"
					+ (scriptFile != null ? " «" + scriptFile + "»" : ""));

			// The loop also ends once breakProcessing is set, i.e. when the user chooses option 2
			// in an error dialog. Non-command entries such as comment strings are skipped but
			// still counted by automatIndex, which keeps it equal to the list index that
			// describeLocation expects.
			for (Iterator element = commands.iterator(); breakProcessing == false
					&& element.hasNext();) {
				// Dieser Zähler zählt die Stelle im Script.
				automatIndex++;
				Object entry = element.next();

				if (entry instanceof JstInsideScriptCommand) {
					JstInsideScriptCommand cmd = (JstInsideScriptCommand) entry;

					// Beginnt eine neue Skriptdatei?
					if (cmd.getScriptFilePath() != null
							&& !activeScript.equals(cmd.getScriptFilePath())) {

						// Nur Suiten und Cases starten einen neuen Abschnitt
						if (cmd.getScriptFilePath().toLowerCase().endsWith(
								SUITE_FILE_NAME)
								|| cmd.getScriptFilePath().toLowerCase()
										.endsWith(CASE_FILE_NAME)) {

							activeScript = cmd.getScriptFilePath();
							log.info("***");
							log.info("Playing"
									+ (activeScript != null ? " «"
											+ activeScript + "»" : ""));
							resetVariables();
							// in der neuen Datei wird nicht mehr übersprungen.
							skipRestEnDur = false;
						}
					}

					// After a failure, skipRestEnDur skips the remaining commands until the next
					// suite or case file starts. If no later section starts, everything after the
					// failure is skipped.
					if (!skipRestEnDur) {
						// Nach einem Fehler werden die restlichen Kommandos
						// der Datei übersprungen.
						boolean fehlerFall = false;

						try {
							switch (cmd.getCommand()) {
							case 1:
								switchLocale(cmd);
								break;

							case 2:
							case 3:
							case 4:
							case 5:
								applyValue(cmd);
								break;

							case 6:
								clearValue(cmd);
								break;

							case 7:
								skipCommand(cmd);
								break;

							case 8:
								executeModelCommand(cmd);
								break;

							case 9:
								selectRow(cmd);
								break;

							case 10:
								selectRow(cmd);
								break;

							case 11:
								deleteRow(cmd);
								break;

							case 12:
								moveRows(cmd);
								break;

							case 13:
								verifyValue(cmd);
								break;

							case 14:
								openForm(cmd);
								break;

							case 17:
								defineVariable(cmd);
								break;

							default:
								break;
							}
						} catch (ValueMismatchException vm) {

							fehlerFall = true;
							// Benutzer fragen, ob das Abspielen abgebrochen werden soll.
							if (frame != null
									&& Dialogs.showFormattedOptionDialog(frame, "inside.frame.title",
											"inside.play.verifyerror",
											new Object[] { cmd.getTaxModelPath(),
													vm.getActualValue(),
													vm.getExpectedValue() },
											0,
											2) == 2) {
								// With no frame, or any answer other than 2, playback goes on with
								// the next section instead of stopping.
								breakProcessing = true;
							} else {
								// Die aufrufende Datei geht weiter.
								skipRestEnDur = true;
							}
						} catch (Exception e) {

							fehlerFall = true;
							// Fehlerbeschreibung mit Standort und Stacktrace aufbauen
							String description = describeLocation(rootScriptPath, automatIndex)
									+ NEWLINE;
							description += e.toString() + NEWLINE;

							StackTraceElement[] traceElements = e.getStackTrace();
							for (int i = 0; i < traceElements.length; i++) {
								description += traceElements[i] + NEWLINE;
							}

							if (frame != null
									&& Dialogs.showFormattedOptionDialog(frame, "inside.frame.title",
											"inside.play.error", new Object[] {
													cmd.toString(), description },
											0,
											2) == 2) {

								breakProcessing = true;
							} else {
								// Die aufrufende Datei geht weiter.
								skipRestEnDur = true;
							}
						} finally {

							if (fehlerFall) {

								// Backtrace ausgeben
								log.error("Aufrufhierarchie des "
										+ "Testskripts:"
										+ NEWLINE
										+ describeLocation(
												rootScriptPath, automatIndex));

								// Variablen ausgeben
								log.error(describeVariables());
							}
						}
					}
				}
			}

			log.info("Playing stopped");

			if (frame != null) {
				Dialogs.showMessageDialog(frame, "inside.frame.title", "inside.play.finished");
			}

			getCaptureAction().setEnabled(true);
			getStopAction().setEnabled(false);
			getVerifyAction().setEnabled(false);
			getPlayAction().setEnabled(true);
		}
	}

	private String describeVariables() {
		String description = "Variablenwerte:" + NEWLINE;
		for (Iterator it = variables.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			String value = (String) variables.get(key);
			description += key + " = " + value + NEWLINE;
		}
		return description;
	}

	/**
	 * Erstellt einen hübschen String mit dem aktuellen Standort.
	 *
	 * @param rootScriptPath Pfad zum Rook-Skript.
	 * @param commandIndex Position des Kommandos im Rook-Skript.
	 * @return hübscher String
	 */
	private String describeLocation(String rootScriptPath, int commandIndex) {
		String out;

		String rootScript = scriptFile == null ? "Actual Script" : scriptFile
				.getAbsolutePath();

		// Welche Stufe?
		int actualLevel = 0;
		out = "";
		// commandIndex must point at a JstInsideScriptCommand; play() only calls this for such
		// entries.
		JstInsideScriptCommand cmd = (JstInsideScriptCommand) commands
				.get(commandIndex);
		String defaultScript = rootScriptPath == null ? rootScript : rootScriptPath;
		String scriptFile = cmd.getScriptFilePath() == null ? defaultScript : cmd
				.getScriptFilePath();
		actualLevel = cmd.getIncludeRecursion();
		// A row number of 0 means the command has no file line of its own, so the 1-based list
		// position is shown instead.
		int lineNo = cmd.getScriptRowNo() == 0 ? commandIndex + 1 : cmd
				.getScriptRowNo();
		String line = "Line " + lineNo + ": " + scriptFile + NEWLINE;
		out += line;

		// Rückwärts die aufrufenden Kommandos mit tieferer Include-Stufe suchen
		int itemIndex = commandIndex - 1;
		// Walking backwards, each earlier command with a lower include depth than the last one
		// reported is the include that led here. For example, with depths 0, 1, 2 on the way back,
		// two "Called by" lines are added.
		while (itemIndex >= 0) {
			if (commands.get(itemIndex) instanceof JstInsideScriptCommand) {
				cmd = (JstInsideScriptCommand) commands.get(itemIndex);
				scriptFile = cmd.getScriptFilePath() == null ? defaultScript : cmd
						.getScriptFilePath();
				int level = cmd.getIncludeRecursion();
				lineNo = cmd.getScriptRowNo() == 0 ? itemIndex + 1 : cmd
						.getScriptRowNo();

				if (level < actualLevel) {
					line = "Called by " + "Line " + lineNo + ": " + scriptFile
							+ NEWLINE;
					out += line;
					actualLevel = level;
				}
			}
			itemIndex--;
		}

		new Throwable().getStackTrace();

		return out;
	}

	private void cleanUpMemory() {
		// Neues Steuermodell erzeugen und Speicher freigeben
		System.gc();
		TaxManager.getInstance().setTaxModel(TaxManager.getInstance().createTaxModel());
		TaxManager.getInstance().getTaxModel().initialize();
		System.gc();
	}

	/**
	 * Schaltet eine neue Sprache ein.
	 *
	 * @param cmd Kommando, welches vor der Ausführung dekodiert wurde
	 * @throws Exception Irgend ein Fehler wurde ausgelöst
	 */
	private void switchLocale(JstInsideScriptCommand cmd) throws Exception {
		// Formularseite ausblenden
		TaxManager.getInstance().hideFormPage();

		// Neue Sprache setzen
		Locale.setDefault(cmd.getLocale());
		Localization.getInstance().setLocale(cmd.getLocale());

		TaxManager.getInstance().getTaxModelData().setLocale(cmd.getLocale());
		cleanUpMemory();
	}

	/**
	 * Test-Datum in das richtige Format bringen.
	 *
	 * @param value Datum, das in diesem String steht
	 * @return Datum im Format yyyy-MM-dd mit nullbasiertem Monat.
	 * @exception Exception Zerstörtes Datums-Format
	 */
	private String normalizeDate(String value) throws Exception {
		// Ein Datum in der Form 01.07.2004 nach 2004-07-01 umstellen
		if (value.matches("\\d{2}[.]\\d{2}[.]\\d{4}")) {
			value = value.substring(6, 10) + "-" + value.substring(3, 5) + "-"
					+ value.substring(0, 2);
		}

		// Monat um eins verringern
		int monthIndexStart = value.indexOf("-");
		if (monthIndexStart >= 0) {
			int monthIndexEnd = value.indexOf("-", monthIndexStart + 1);
			if (monthIndexEnd >= 0) {
				try {
					int month = Integer.parseInt(value.substring(
							monthIndexStart + 1, monthIndexEnd));
					month--;

					// "00" is prefixed and the last two characters are kept, so a month of 6 is
					// padded to "06".
					String newMonth = "00" + (new Integer(month)).toString();
					newMonth = newMonth.substring(newMonth.length() - 2);
					return value.substring(0, monthIndexStart) + "-" + newMonth
							+ "-"
							+ value.substring(monthIndexEnd + 1, value
									.length());
				} catch (NumberFormatException e) {
					throw new Exception("Falsches Datumsformat");
				}
			} else {
				throw new Exception("Falsches Datumsformat");
			}
		} else {
			throw new Exception("Falsches Datumsformat");
		}
	}

	/**
	 * Setzt einen neuen Wert an einem bestehenden Pfad
	 *
	 * @param cmd Kommando, welches vor der Ausführung dekodiert wurde
	 * @throws Exception Irgend ein Fehler wurde ausgelöst
	 */
	private void applyValue(JstInsideScriptCommand cmd) throws Exception {
		Object value = cmd.getValue();

		// Variable durch ihren Wert ersetzen
		if (variables.containsKey(value)) {
			value = variables.get(value);
		}

		try {
			DataElement element = (DataElement)
					TaxManager.getInstance().getTaxModel()
							.getElement(cmd.getTaxModelPath());

			// Wert in den Datentyp des Elements umwandeln
			switch (element.getDatatype()) {

			// Empty strings become null for every datatype, so a recorded empty field is applied
			// as "no value".
			case DataElement.DATATYPE_DATE:
				value = (value == null || value.equals("")) ? (String) null
						: (String) value;

				if (value != null) {
					value = normalizeDate((String) value);
				}

				break;

			case DataElement.DATATYPE_TEXT:

				value = (value == null || value.equals("")) ? (String) null
						: (String) value;

				break;

			case DataElement.DATATYPE_DECIMAL:

				value = (value == null || value.equals("")) ? (Double) null
						: new Double((String) value);
				break;

			case DataElement.DATATYPE_BOOLEAN:
				value = (value == null || value.equals("")) ? (Boolean) null
						: new Boolean((String) value);
				break;

			default:
				break;
			}

			// Command 2 and command 3 both call updateValue and differ only in its flag (true for
			// 2, false for 3). Command 4 calls applyValue, and every other command, which here
			// means 5, calls applyEditableValue.
			if (cmd.getCommand() == 2
					|| cmd.getCommand() == 3) {
				element.updateValueAndNotify(value,
								cmd.getCommand() == 2 ? false
										: true);
			} else if (cmd.getCommand() == 4) {

				element.applyValue(value);
			} else {

				element.applyEditableValue(value);
			}

		} catch (Exception e) {
			log.error("Operation " + cmd + " ist nicht durchführbar.", e);
			exitCode = 1;
			throw e;
		}
	}

	/**
	 * Löscht einen Pfad.
	 *
	 * @param cmd Kommando, welches vor der Ausführung dekodiert wurde
	 */
	private void clearValue(JstInsideScriptCommand cmd) throws Exception {
		try {
			DataElement element = (DataElement)
					TaxManager.getInstance()
							.getTaxModel()
							.getElement(cmd.getTaxModelPath());

			element.commitChange();

		} catch (Exception e) {
			log.error("Operation " + cmd + " ist nicht durchführbar.", e);
			exitCode = 1;
			throw e;
		}
	}

	/**
	 * Überspringt das Kommando.
	 *
	 * @param cmd Kommando, welches vor der Ausführung dekodiert wurde
	 */
	private void skipCommand(JstInsideScriptCommand cmd) throws Exception {
		// Nichts zu tun.
	}

	/**
	 * Führt ein Event aus.
	 *
	 * @param cmd Kommando, welches vor der Ausführung dekodiert wurde
	 */
	private void executeModelCommand(JstInsideScriptCommand cmd) throws Exception {
		try {
			DataElement element = (DataElement)
					TaxManager.getInstance().getTaxModel().getElement(cmd.getTaxModelPath());

			element.executeAction();
		} catch (Exception e) {
			log.error("Operation " + cmd + " ist nicht durchführbar.", e);
			throw e;
		}
	}

	/**
	 * Wählt eine Zeile aus.
	 *
	 * @param cmd Kommando, welches vor der Ausführung dekodiert wurde
	 */
	private void selectRow(JstInsideScriptCommand cmd) throws Exception {
		try {
			ComponentBuilder cb = (ComponentBuilder)
					TaxManager.getInstance().getTaxModel().getElement(cmd.getTaxModelPath());

			if (cmd.getCommand() == 10) {
				cb.appendRowLogged();
			} else {
				cb.insertRow(cmd.getRowPos());
			}
		} catch (Exception e) {
			log.error("Operation " + cmd + " ist nicht durchführbar.", e);
			throw e;
		}
	}

	/**
	 * Löscht eine Zeile.
	 *
	 * @param cmd Kommando, welches vor der Ausführung dekodiert wurde
	 */
	private void deleteRow(JstInsideScriptCommand cmd) throws Exception {
		try {
			((ComponentBuilder) TaxManager.getInstance()
					.getTaxModel()
					.getElement(cmd.getTaxModelPath()))
					.removeRow(cmd.getRowPos());
		} catch (Exception e) {
			log.error("Operation " + cmd + " ist nicht durchführbar.", e);
			throw e;
		}
	}

	/**
	 * Verschiebt einen Zeilenbereich.
	 *
	 * @param cmd Kommando, welches vor der Ausführung dekodiert wurde
	 */
	private void moveRows(JstInsideScriptCommand cmd) throws Exception {
		try {
			((ComponentBuilder) TaxManager
					.getInstance()
					.getTaxModel()
					.getElement(cmd.getTaxModelPath()))
					.moveRows(
							cmd.getRowStart(),
							cmd.getRowEnd(),
							cmd.getRowTo());
		} catch (Exception e) {
			log.error("Operation " + cmd + " ist nicht durchführbar.", e);
			throw e;
		}
	}

	/**
	 * Prüft, ob ein Pfad akturell auf einen bestimmten Wert gesetzt ist.
	 *
	 * @param cmd Kommando, welches vor der Ausführung dekodiert wurde
	 * @throws Exception Irgend ein Fehler wurde ausgelöst
	 */
	private void verifyValue(JstInsideScriptCommand cmd) throws Exception {

		// Expression ersetzen
		String expression = null;
		Object value = cmd.getValue();

		// Prüfe auf Expression auf diesen Wert
		if (variables.containsKey(value)) {
			expression = (String) value;
			value = variables.get(expression);
		}

		DataElement element = (DataElement)
				TaxManager.getInstance().getTaxModel().getElement(cmd.getTaxModelPath());

		boolean passed = false;
		try {
			switch (element.getDatatype()) {
			// Unlike applyValue, an empty string is not turned into null here. The expected date
			// goes through the zero-based month and DateValue, and is then formatted as dd.MM.yyyy
			// so it can be compared as text with the element's date.
			case DataElement.DATATYPE_DATE:
				value = (value == null) ? (String) null : (String) value;
				if (value != null) {
					value = normalizeDate((String) value);
					value = DateValue.parse((String) value).getTime();
					value = new SimpleDateFormat("dd.MM.yyyy")
							.format(value);
				}
				break;

			case DataElement.DATATYPE_TEXT:
				value = (value == null) ? (String) null : (String) value;
				break;

			case DataElement.DATATYPE_DECIMAL:
				value = (value == null) ? (Double) null
						: new Double((String) value);
				break;

			case DataElement.DATATYPE_BOOLEAN:
				value = (value == null) ? (Boolean) null
						: new Boolean((String) value);
				break;

			default:
				break;
			}

			// A null expected value passes only if the element value is null too. Any exception
			// during conversion or comparison counts as a failed check.
			if (value == null && element.getObjectValue() == null) {
				passed = true;
			} else if (value != null) {

				if (element instanceof DateField)
					passed = value.equals(new SimpleDateFormat("dd.MM.yyyy")
							.format(element.getObjectValue()));
				else
					passed = value.equals(element.getObjectValue());
			}
		} catch (Exception e) {
			passed = false;
		}

		if (!passed) {
			String message = null;
			try {
				message = "Wert von "
						+ cmd.getTaxModelPath()
						+ " ist "
						+ element.getObjectValue()
						+ " erwartet wurde jedoch "
						+ value
						+ (expression == null ? "" : "(" + expression + ")");
				log.error(message);
				exitCode = 1;
			} catch (NullPointerException e) {
				// Swallowing
			}

			throw new ValueMismatchException(message,
					element.getObjectValue(), value);
		}
	}

	/**
	 * Führt ein Jump To aus.
	 *
	 * @param cmd Kommando, welches vor der Ausführung dekodiert wurde
	 * @throws Exception Irgend ein Fehler wurde ausgelöst
	 */
	private void openForm(JstInsideScriptCommand cmd) throws Exception {
		try {
			String formPath = cmd.getFormPath();

			TaxManager.getInstance().jumpTo(formPath);

		} catch (Exception e) {
			log.error("Operation " + cmd + " ist nicht durchführbar.", e);
			throw e;
		}
	}

	/**
	 * Definiere eine Variable im Skript.
	 *
	 * @param cmd Kommando, welches vor der Ausführung dekodiert wurde
	 * @throws Exception Irgend ein Fehler wurde ausgelöst
	 */
	private void defineVariable(JstInsideScriptCommand cmd) throws Exception {
		// Erzeugen
		if (StringUtils.hasText(cmd.getVarName())) {
			variables.put(cmd.getVarName(), cmd.getValue());
		} else {
			Exception e = new Exception("Name of Variable undefined");
			log.error("Operation " + cmd + " ist nicht durchführbar.", e);
			throw e;
		}
	}

	/**
	 * Handler für die Modell Events.
	 *
	 * @param event Event to handle
	 */
	public void eventReceived(ModelEvent event) {

		// Das Scriptkommando
		JstInsideScriptCommand cmd = null;

		if (event instanceof ProjectClosedEvent) {
			ProjectClosedEvent closedEvent = (ProjectClosedEvent) event;

			if (closedEvent.getType() == 1) {
				// sprachänderung
				cmd = new JstInsideScriptCommand(1);

				cmd.setLocale(TaxManager.getInstance().getTaxModelData().getLocale());

			} else if (closedEvent.getType() == 2) {

				cmd = new JstInsideScriptCommand(7);
			}

		} else if (event instanceof RepaintEvent) {

			RepaintEvent repaintEvent = (RepaintEvent) event;

			if (repaintEvent.isEditable()) {
				if (repaintEvent.isUpdate()) {
					cmd = new JstInsideScriptCommand(3);
				} else {
					cmd = new JstInsideScriptCommand(5);
				}
			} else {
				if (repaintEvent.isUpdate()) {
					cmd = new JstInsideScriptCommand(2);
				} else {
					cmd = new JstInsideScriptCommand(4);
				}
			}

			cmd.setTaxModelPath(repaintEvent.getTaxModelPath());
			if (repaintEvent.getValue() != null
					&& repaintEvent.getValue().toString().length() != 0) {
				cmd.setValue(escapeNewlines(repaintEvent.getValue().toString()));
			} else {
				cmd.setValue(null);
			}

		} else if (event instanceof ChangeLogEvent) {

			ChangeLogEvent formKeyHandler = (ChangeLogEvent) event;
			cmd = new JstInsideScriptCommand(6);
			cmd.setTaxModelPath(formKeyHandler.getTaxModelPath());
		} else if (event instanceof ExecuteActionEvent) {

			ExecuteActionEvent executeEvent = (ExecuteActionEvent) event;
			cmd = new JstInsideScriptCommand(8);
			cmd.setTaxModelPath(executeEvent.getTaxModelPath());

		} else if (event instanceof HistoryEvent) {

			HistoryEvent historyEvent = (HistoryEvent) event;
			switch (historyEvent.getType()) {
			case 1:
				cmd = new JstInsideScriptCommand(9);
				cmd.setTaxModelPath(historyEvent.getTaxModelPath());
				cmd.setRowPos(historyEvent.getRow());

				break;
			case 2:
				cmd = new JstInsideScriptCommand(11);
				cmd.setTaxModelPath(historyEvent.getTaxModelPath());
				cmd.setRowPos(historyEvent.getRow());

				break;
			case 3:
				cmd = new JstInsideScriptCommand(12);
				cmd.setTaxModelPath(historyEvent.getTaxModelPath());
				cmd.setRowStart(historyEvent.getRow());
				cmd.setRowEnd(historyEvent.getRowEnd());
				cmd.setRowTo(historyEvent.getRowTo());

				break;
			case 4:

				cmd = new JstInsideScriptCommand(10);
				cmd.setTaxModelPath(historyEvent.getTaxModelPath());

				break;

			default:

				break;
			}
		} else if (event instanceof HistoryChangedEvent) {

			HistoryChangedEvent historyChangedEvent = (HistoryChangedEvent) event;

			cmd = new JstInsideScriptCommand(14);

			cmd.setFormPath(historyChangedEvent.getProjectKey()
					+ ":"
					+ historyChangedEvent.getFormKey()
					+ ":"
					+ historyChangedEvent.getPageKey());

		}

		// Kommando wenn ok, ins Skript aufnehmen
		if (cmd != null) {
			// The row number is set to the 1-based position the command will have in the list. It
			// is assigned before the "|999|" filter, so it is also set on commands that are then
			// dropped.
			cmd.setScriptRowNo(commands.size() + 1);

			// Pfade mit "|999|" werden nicht aufgezeichnet.
			if (cmd.getTaxModelPath() == null
					|| !cmd.getTaxModelPath().contains("|999|")) {
				commands.add(cmd);

				firePropertyChange(new PropertyChangeEvent(this,
						ADD_COMMAND_EVENT, null, cmd));
			}
		}
	}

	/**
	 * Wandelt CR-LF in \r\n und LF in \n um.
	 *
	 * @param from Start-String
	 * @return Das gewandelte CRLF.
	 */
	private String escapeNewlines(String from) {
		// NEWLINE (CRLF) must be replaced before a lone LF, or the LF inside CRLF would be escaped
		// on its own. The results are the literal texts \r\n and \n, so each recorded value stays
		// on one script line.
		String ret = from.replaceAll(NEWLINE, "\\\\r\\\\n");
		ret = ret.replaceAll("\n", "\\\\n");
		return ret;
	}

	/**
	 * Knopf zum Starten der Aufzeichnung.
	 *
	 * @return the captureAction
	 */
	public EditorHolder getCaptureAction() {
		if (null == captureAction) {
			captureAction = new EditorHolder("inside.recorder.capture.text",
					"inside.recorder.capture.tooltip") {
				public void performAction(ActionEvent e) {
					captureTaxModelEvents();
				}
			};
		}
		return captureAction;
	}

	/**
	 * Stoppknopf zum Abbrechen der Aktionen des Recorders.
	 *
	 * @return the stopAction
	 */
	public EditorHolder getStopAction() {
		if (null == stopAction) {
			stopAction = new EditorHolder("inside.recorder.stop.text",
					"inside.recorder.stop.tooltip") {
				public void performAction(ActionEvent e) {
					// Stop only ends a capture, which is recognised by the capture action being
					// disabled. During playback the stop button does nothing here.
					if (!getCaptureAction().isEnabled()) {
						stopCapture();
					}
				}
			};
			stopAction.setEnabled(false);
		}
		return stopAction;
	}

	/**
	 * Dialog zum Anzeigen und Verifizieren des aktuell gewählten Models.
	 *
	 * @return the verifyAction
	 */
	public EditorHolder getVerifyAction() {
		if (null == verifyAction) {
			verifyAction = new EditorHolder("inside.recorder.verify.text",
					"inside.recorder.verify.tooltip") {
				public void performAction(ActionEvent e) {
					JstInsideVerifyDialog aVerifyDialog = new JstInsideVerifyDialog(
							frame);
					aVerifyDialog.pack();
					aVerifyDialog.setLocationRelativeTo(frame);

					// Dialog öffnen, bei OK ein Verifikations-Kommando aufnehmen
					if (JstInsideVerifyDialog.OK == aVerifyDialog.showDialog()) {
						JstInsideScriptCommand cmd = new JstInsideScriptCommand(13);
						cmd.setTaxModelPath(TaxManager.getInstance().getFormElement()
								.getPageSettings().getPath());
						cmd.setValue(aVerifyDialog.getStringValue());
						cmd.setScriptRowNo(commands.size() + 1);

						commands.add(cmd);

						JstInsideRecorder.this.firePropertyChange(new PropertyChangeEvent(this,
								ADD_COMMAND_EVENT, null, cmd));
					}
				}
			};

			verifyAction.setEnabled(false);
		}
		return verifyAction;
	}

	/**
	 * Knopf zum Starten des Wiedergabe-Mechanismus des Recorders.
	 *
	 * @return the playAction
	 */
	public EditorHolder getPlayAction() {
		if (null == playAction) {
			playAction = new EditorHolder("inside.recorder.play.text",
					"inside.recorder.play.tooltip") {
				public void performAction(ActionEvent e) {
					play();
				}
			};
			playAction.setEnabled(true);
		}
		return playAction;
	}

	/**
	 * Speichert den gesamten Kommandoblock auf einem File.
	 *
	 * @param file Datei, in die das Skript gespeichert werden soll.
	 * @throws IOException IOException
	 */
	public void save(File file) throws IOException {
		// Writer usw. öffnen.
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
				fileOutputStream);
		BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
		Iterator i = commands.iterator();
		bufferedWriter.write(JstInsideScriptCommand.getTitleHeader());
		bufferedWriter.newLine();
		bufferedWriter.write(JstInsideScriptCommand.getVersionHeader());
		bufferedWriter.newLine();

		try {
			// Schreiben
			while (i.hasNext()) {
				Object obj = i.next();
				if (obj instanceof JstInsideScriptCommand) {
					JstInsideScriptCommand cmd = (JstInsideScriptCommand) obj;
					// Commands from included files are not written, because reloading the include
					// command brings them back. Comment strings are written unchanged.
					if (!cmd.isIncluded()) {

						// Ohne Include-Scripte
						String line = cmd.toString();
						bufferedWriter.write(line);
						bufferedWriter.newLine();
					}
				} else {
					String line = (String) obj;
					bufferedWriter.write(line);
					bufferedWriter.newLine();
				}
			}

			// Set file-name
			scriptFile = file;

		} catch (IOException e) {
			log.error("Fehler beim Speichern des Skripts", e);
			throw e;
		} finally {
			// Alles schön schliessen und aufräumen
			try {
				bufferedWriter.close();
			} catch (IOException e1) {

			}
			try {
				outputStreamWriter.close();
			} catch (IOException e1) {
			}
			try {
				fileOutputStream.close();
			} catch (IOException e1) {
			}
		}
	}

	/**
	 * Lädt ein Skript und hängt dessen Kommandos an das aktuelle Skript an.
	 *
	 * @param file Recorder-Dokument
	 * @throws IOException IOException
	 */
	public void load(JfwFile file) throws IOException {

		// Only the outermost load sets scriptFile, so play() and describeLocation name the
		// top-level file rather than the last included one.
		if (includeDepth == 0) {
			// das aktuelle Skriptfile (nicht ein eingefügtes)
			scriptFile = file;
		}

		// Nur Suiten dürfen andere Suiten einfügen
		boolean loadSuite = file.getName().toLowerCase().endsWith(SUITE_FILE_NAME);

		FileInputStream fileInputStream = new FileInputStream(file);

		// Verzeichnis-Pfad der Datei speichern
		String dir = new File(file.getCanonicalPath()).getParentFile().getCanonicalPath();

		// Datei merken, um rekursives Einfügen zu erkennen
		String path = file.getCanonicalPath();
		loadingFiles.add(path);

		// Datei laden
		InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream
		// verwendet Standard-Charset des Systems!
		);

		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		String line = "";
		int i = 0;

		try {
			// Neue Datei lesen
			while ((line = bufferedReader.readLine()) != null) {

				i++;

				// 1. Zeile Header prüfen
				if (i == 1) {
					if (!line.equals(JstInsideScriptCommand.getTitleHeader())) {
						String msg = "Fehler beim Laden des Skripts: " +
								"Titelzeile fehlt oder ist fehlerhaft.";
						log.error(msg);
						throw new IOException("Dateiformatfehler: Titelzeile fehlt oder ist fehlerhaft");
					}
				} else
				// 2. Zeile Versionskontrolle prüfen
				if (i == 2) {
					if (!line.equals(JstInsideScriptCommand.getVersionHeader())) {
						String msg = "Fehler beim Laden des Skripts: " +
								"Versions-Header fehlt oder ist fehlerhaft.";
						log.error(msg);
						throw new IOException("Dateiformatfehler: Versions-Header fehlt oder ist fehlerhaft");
					}
				} else {

					// Leere Zeilen und Kommentare übergehen
					String shortLine = line.trim();
					// Lines that are blank or start with "#", "//" or "!" after trimming are not
					// commands. They are kept as plain strings only at include depth 0, so save()
					// writes back the main script's comments but never those of included files.
					if (!(shortLine.length() == 0 || shortLine.startsWith("#") || shortLine
							.startsWith("//")
							|| shortLine.startsWith("!"))) {

						// The file path is stored only for included commands. Commands of the main
						// script keep a null path, and describeLocation then falls back to
						// rootScriptPath or scriptFile.
						JstInsideScriptCommand cmd = new JstInsideScriptCommand(
								shortLine, includeDepth > 0 ? path : null, i, includeDepth);
						commands.add(cmd);

						// Aktualisiere UI
						firePropertyChange(new PropertyChangeEvent(this,
								ADD_COMMAND_EVENT, null, cmd));

						// Include-Kommando: eingefügte Datei laden
						if (cmd.getCommand() == 15) {

							// A suite file may hold nothing but include commands (checked below),
							// and only a suite may include another suite.
							if (!loadSuite &&
									cmd.getIncludeFilePath().toLowerCase().endsWith(SUITE_FILE_NAME)) {
								throw new IOException("Die Datei\n" + path +
												"\nfügt die Test-Suite\n"
												+ cmd.getIncludeFilePath() +
												"\nein, ist selber aber keine Test-Suite.\n" +
												"Nur eine Test-Suite kann eine andere Test-Suite beinhalten.");
							}

							JfwFile includeFile = new JfwFile(cmd.getIncludeFilePath());

							// Pfad Resolve, wenn notwendig
							if (!includeFile.isAbsolute()) {
								includeFile = new JfwFile(dir + JfwFile.separator
										+ includeFile.getPath());
							}

							// Verhinderung Rekursiv
							if (loadingFiles.contains(includeFile.getCanonicalPath())) {
								throw new IOException("Die Datei\n"
										+ file.getCanonicalPath()
										+ "\nfügt rekursiv die bereits zuvor "
										+ "einmal eingefügte Datei\n"
										+ includeFile.getCanonicalPath()
										+ "\nein. Dies führte zu einer Endlosschleife.");
							}

							// Be careful! Rekursion
							includeDepth++;
							load(includeFile);
						} else {
							// Eine Suite darf nur Include-Kommandos enthalten.
							if (loadSuite) {
								throw new IOException(
										"Eine Suite darf nur Include-Kommandos enthalten.");
							}
						}
					} else {
						// Kommentare und Leerzeilen nur im Hauptskript speichern
						if (includeDepth == 0) {
							commands.add(shortLine);
						}

						// Schön anzeigen
						firePropertyChange(new PropertyChangeEvent(this,
								ADD_COMMAND_EVENT, null, shortLine));
					}
				}
			}

			// i counts every line read, including the two header lines. A file holding only the
			// headers ends with i == 2 and counts as empty.
			if (i < 3) {
				String msg = "Datei ist leer";
				log.error(msg);
				throw new IOException(msg);
			}

		} catch (InstantiationException e) {
			log.error("Fehler beim Laden des Skripts "
					+ file.getPath(), e);
			throw new IOException("Dateiformatfehler");
		} catch (IOException e) {
			log.error("Fehler beim Laden des Skripts "
					+ file.getPath(), e);
			throw e;
		} finally {

			// Entferne aktuelles File wieder
			loadingFiles.remove(path);

			// Alles schön schliessen und aufräumen
			if (includeDepth > 0) {
				includeDepth--;
			}
			try {
				bufferedReader.close();
			} catch (IOException e1) {
			}
		}
	}

	/**
	 * Lädt eine Test-Suite neu. Alle früheren Kommandos werden gelöscht!
	 *
	 * @param file Pfad der Test-Suite
	 * @throws IOException Fehler beim Laden
	 */
	private void loadSuite(String file) throws IOException {
		// Initialisiere Skript
		JfwFile fileObject = null;

		try {
			// Clearing the script first means a suite that fails to load leaves an empty script,
			// and play() then does nothing.
			resetScript();

			// Nur Testsuiten
			if (!file.toLowerCase().endsWith(SUITE_FILE_NAME)) {
				IOException e = new IOException(
						"Diese Datei ist keine JastInside-Testsuite.");
				log.error(file + " ist keine JastInside-Testsuite", e);
				throw e;
			}

			fileObject = new JfwFile(file);
			load(fileObject);
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Generische Vergleichsfunktion für alle möglichen Objekte.
	 *
	 * @param value1 Objekt 1
	 * @param value2 Objekt 2
	 * @return Integer-Wert (wie bei compareTo)
	 */
	private int compareValues(Object value1, Object value2) {
		if (value1 instanceof Comparable) {
			if (value2 instanceof Comparable) {
				Comparable c1 = (Comparable) value1;

				// Vergleich
				return c1.compareTo(value2);
			} else {
				return 1;
			}
		} else {
			if (value2 instanceof Comparable) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Registriert einen Property-Änderungslistener.
	 *
	 * @param newListener
	 *            new listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener newListener) {
		if (newListener != null && !listeners.contains(newListener)) {
			listeners.add(newListener);
		}
	}

	/**
	 * Entfernt einen Property-Änderungslistener.
	 *
	 * @param oldListener the old listener
	 */
	public void removePropertyChangeListener(
			PropertyChangeListener oldListener) {
		listeners.remove(oldListener);
	}

	/**
	 * Gibt eine Property Change an alle Listener weiter.
	 * 
	 * @param evt
	 *            evt
	 */
	private void firePropertyChange(PropertyChangeEvent evt) {
		// The listeners are notified from a copy, in reverse order of registration, so a listener
		// may add or remove listeners during the callback.
		Object[] copy = listeners.toArray();
		for (int i = copy.length - 1; i >= 0; i--) {
			PropertyChangeListener l = (PropertyChangeListener) copy[i];
			l.propertyChange(evt);
		}
	}

	/**
	 * Exception für fehlgeschlagene Verifikationen.
	 */
	private static class ValueMismatchException extends Exception {

		private Object actualValue = null;

		private Object expectedValue = null;

		/**
		 * Konstruktor mit all den wichtigen Feldern.
		 *
		 * @param string
		 *            Fehlermeldung
		 * @param actualVal
		 *            actualVal
		 * @param expectedVal
		 *            expectedVal
		 */
		public ValueMismatchException(String string, Object actualVal,
				Object expectedVal) {
			super(string);
			// DateValue actual values are formatted as dd.MM.yyyy so the dialog shows them in the
			// same form as the expected text.
			if (actualVal instanceof DateValue) {

				actualVal = new SimpleDateFormat("dd.MM.yyyy")
						.format(actualVal);
			}
			this.actualValue = actualVal;
			this.expectedValue = expectedVal;
		}

		public Object getActualValue() {
			return actualValue;
		}

		public Object getExpectedValue() {
			return expectedValue;
		}
	}
}

/*
 * Records user actions on the application's model fields, tables, forms and screens as numbered
 * script commands, saves them to CSV script files, loads them back and replays them against the
 * live models. While capturing, eventReceived turns each subscribed AppEvent into a
 * JstInsideScriptCommand and appends it to the shared commands list. Blank and comment lines of a
 * loaded top-level file sit in the same list as plain strings. Loading expands include commands
 * recursively, using includeDepth and includeStack, and a suite may hold only includes. Playing
 * walks the list, sends each command code to its handler, substitutes stored variables, and after
 * a failure either aborts or skips to the next suite or case file. The four action buttons are
 * switched together so their enabled states show whether the recorder is idle, capturing or
 * playing.
 */
package ch.talterio.jastine.inside.recorder;

import ch.talterio.jastine.fields.Item;
import ch.talterio.jastine.fields.DataGrid;
import ch.talterio.jastine.fields.DateModelField;
import ch.talterio.jastine.events.ValueChangedEvent;
import ch.talterio.jastine.events.TableRowEvent;
import ch.talterio.jastine.events.ScreenEvent;
import ch.talterio.jastine.events.ModelRequestEvent;
import ch.talterio.jastine.events.FormOpenEvent;
import ch.talterio.jastine.events.ModelEvent;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.inside.JstInsideFrame;
import ch.talterio.jfw.actions.ActionButton;
import ch.talterio.jfw.DialogHelper;
import ch.talterio.jfw.LocaleManager;
import ch.talterio.jfw.data.date.DateValue;
import ch.talterio.jfw.event.AppEvent;
import ch.talterio.jfw.event.EventReceiver;
import ch.talterio.jfw.event.EventBus;
import ch.talterio.jfw.files.ScriptFile;
import ch.talterio.jfw.tools.DialogGuard;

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
 * Die Hauptklasse für das Aufnehmen und Abspielen von Testskripten.
 * Horcht auf AppEvents und generiert Commands, welche dann in eine
 * Datei geschrieben werden können.
 */
public class JstInsideRecorder implements EventReceiver {

    static final Logger LOG = Logger.getLogger("jastine.inside.JstRecorder");
    /**
     * CRLF separator used in the text built by formatVariables and describeCallChain; save uses
     * the writer's newLine instead.
     */
    static final String LINE_BREAK = "\r\n";
    
    /**
     * PropertyChangeEvent mit diesem Namen wird gefeuert, wenn das Skript
     * zurückgesetzt wurde.
     */
    public static final String RESET_FILE = "resetFile";

    /**
     * PropertyChangeEvent mit diesem Namen wird gefeuert, wenn eine Zeile
     * hinzugefügt wurde.
     */
    public static final String ADD_COMMAND = "addCommand";

    /**
     * Dateiname für Suiten.
     */
    public static final String SUITE_FILE_NAME = "suite.csv";

    /**
     * Dateiname für Testfall-bezogene Skript-Dateien.
     */
    public static final String CASE_FILE_NAME = "case.csv";

    /**
     * The four buttons are created lazily by their getters, so other code reaches them only
     * through getCaptureAction, getStopAction, getPlayAction and getVerifyAction.
     */
    private ActionButton captureAction = null;

    private ActionButton stopAction = null;

    private ActionButton playAction = null;

    private ActionButton verifyAction = null;

    /**
     * Owner window for dialogs. play checks it for null before every dialog; with no frame a
     * failed command leads to skipping the rest of the current case instead of asking the user.
     */
    private JstInsideFrame frame = null;

    /**
     * Mixed list of JstInsideScriptCommand entries and String entries for blank or comment lines
     * of a top-level file. It stays null until resetScript creates it, so capturing, loading and
     * playing all rely on an earlier reset.
     */
    private ArrayList commands = null;

    /**
     * Variable values keyed by name, filled by command 17. setModelValue and verifyValue replace a
     * command value that equals a key with the stored value; play clears the map whenever it
     * enters a new suite or case file.
     */
    private HashMap variables = null;

    //The path to the root script file
    private String scriptPath = null;

    /**
     * Set by save after a successful write and by load for the top-level file only; it appears in
     * log text and is the fallback root path in describeCallChain.
     */
    private File scriptFile = null;

    /**
     * Starts at 0 and is set to 1 by failures in setModelValue, resetField and verifyValue and by
     * any exception escaping play(String); nothing shown sets it back to 0.
     */
    private int exitCode = 0;

    private int[] rowBuffer = null;

    /**
     * Registered PropertyChangeListeners, kept free of null and duplicate entries by
     * addPropertyChangeListener.
     */
    private ArrayList listeners = new ArrayList();

    //Verschachtelungstiefe beim Laden von Includes
    private int includeDepth = 0;

    //Stapel der gerade geladenen Skripte
    private ArrayList includeStack = new ArrayList();

    /**
     * The frame may be null for runs without a window; play guards its dialogs for that case.
     */
    public JstInsideRecorder(JstInsideFrame frame) {
        super();
        this.frame = frame;
    }

    /**
     * Builds a new command list instead of clearing the old one, resets variables, then fires
     * RESET_FILE with null old and new values so listeners can empty their views.
     */
    protected void resetScript() {
        commands = new ArrayList();
        resetVariables();
        notifyListeners(new PropertyChangeEvent(this, RESET_FILE,
						  null, null));
    }

    protected void resetVariables() {
        variables = new HashMap();
    }

    /**
     * True as soon as the list holds any entry, so a loaded file made only of comment lines also
     * counts as available.
     */
    public boolean isScriptAvailable() {
        return commands != null && !commands.isEmpty();
    }

    public int getExitCode() {
        return exitCode;
    }

    /**
     * Meldet den Recorder für die aufzuzeichnenden Events an.
     */
    public void captureTaxModelEvents() {
        // Runs only while capture is enabled, that is, when neither capturing nor playing. Stop
        // and verify become usable and play is blocked until stopCapture.
        if (getCaptureAction().isEnabled()) {
            getCaptureAction().setEnabled(false);
            getStopAction().setEnabled(true);
            getVerifyAction().setEnabled(true);
            getPlayAction().setEnabled(false);

            // Skript muss allenfalls zurückgesetzt werden
            if (isScriptAvailable()) {
                // An existing script is discarded only when the dialog returns option 0; any other
                // answer keeps it, so newly captured commands are appended to it.
                if (DialogHelper.askOption(frame, "inside.frame.title",
                        "inside.capture.appendquestion",
                        3,
                        0) == 0) {
                    resetScript();
                }
            } else {
                resetScript();
            }

            // Subscribes to the same six event types that stopCapture unsubscribes; eventReceived
            // handles each of them.
            EventBus.getInstance().subscribe(ScreenEvent.class, this);
            EventBus.getInstance().subscribe(TableRowEvent.class, this);
            EventBus.getInstance().subscribe(ValueChangedEvent.class, this);
            EventBus.getInstance().subscribe(ModelEvent.class, this);
            EventBus.getInstance().subscribe(ModelRequestEvent.class, this);
            EventBus.getInstance().subscribe(FormOpenEvent.class, this);
        }
    }

    public void stopCapture() {
        EventBus.getInstance().unsubscribe(ScreenEvent.class, this);
        EventBus.getInstance().unsubscribe(TableRowEvent.class, this);
        EventBus.getInstance().unsubscribe(ValueChangedEvent.class, this);
        EventBus.getInstance().unsubscribe(ModelEvent.class, this);
        EventBus.getInstance().unsubscribe(ModelRequestEvent.class, this);
        EventBus.getInstance().unsubscribe(FormOpenEvent.class, this);

        // Restores the idle state: capture and play enabled, stop and verify disabled.
        getCaptureAction().setEnabled(true);
        getStopAction().setEnabled(false);
        getVerifyAction().setEnabled(false);
        getPlayAction().setEnabled(true);
    }

    /**
     * Load or play errors are logged here and set the exit code to 1.
     */
    public void play(String path) {
        // Command-line style entry: loadSuite resets the script and loads the suite, then play
        // runs it. Any exception, including a file that is not a suite, is logged and reported
        // through exitCode 1.
        try {
            loadSuite(path);
            play();
        } catch (Exception ex) {
            LOG.error("Fehler beim Abspielen von " + path, ex);
            exitCode = 1;
        }
    }

    /** 
     * Spielt das Skript ab.
     */
    public void play() {
        // Does nothing unless play is enabled (idle) and the list has entries. While it runs, only
        // stop is enabled.
        if (getPlayAction().isEnabled() && isScriptAvailable()) {
            getCaptureAction().setEnabled(false);
            getStopAction().setEnabled(true);
            getVerifyAction().setEnabled(false);
            getPlayAction().setEnabled(false);

            // Starts as an empty string so the first command that comes from a suite or case file
            // always counts as entering a new file.
            String currentPath = "";
            LOG.info("***");
            LOG.info("Playing" + (scriptFile != null ? " «" + scriptFile + "»" : ""));

            // Run loop *****************************
            boolean aborted = false;
            boolean skipping = false;
            // index counts every list entry, strings included, so it matches the list position
            // that describeCallChain reads back.
            int index = -1;
            // The loop ends early only when the user chose to abort after a failure.
            for (Iterator iterator = commands.iterator(); !aborted && iterator.hasNext();) {
                index++;
                Object item = iterator.next();
                // String entries (blank or comment lines) are passed over without any action.
                if (item instanceof JstInsideScriptCommand) {
                    JstInsideScriptCommand command = (JstInsideScriptCommand) item;

                    // Verarbeitet Suiten, Unterskripte
                    if (command.getScriptFilePath() != null
                            && !currentPath.equals(command.getScriptFilePath())
                            && (command.getScriptFilePath().toLowerCase().endsWith(
                                    SUITE_FILE_NAME) || command.getScriptFilePath()
                                    .toLowerCase().endsWith(CASE_FILE_NAME))) {

                        // A command whose file path differs from the last one and ends in
                        // suite.csv or case.csv (case-insensitive) starts a new test: variables
                        // are cleared and skipping ends, so a failure skips only the rest of its
                        // own case.
                        currentPath = command.getScriptFilePath();
                        LOG.info("***");
                        LOG.info("Playing" + (currentPath != null ? " «" + currentPath + "»" : ""));
                        //Variablen zurücksetzen
                        resetVariables();
                        skipping = false;
                    }

                    if (skipping) {
                        continue;
                    }

                    boolean failed = false;

                    try {
                        // Codes 1 locale, 2 to 5 set a value, 6 reset, 7 no-op, 8 commit, 9 row
                        // action, 10 clear rows, 11 delete row, 12 copy rows, 13 verify, 14 open
                        // form, 17 store variable. Each handler throws to report failure.
                        switch (command.getCommand()) {
                        case 1:
                            applyLocale(command);
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            setModelValue(command);
                            break;
                        case 6:
                            resetField(command);
                            break;
                        case 7:
                            skipCommand(command);
                            break;
                        case 8:
                            commitField(command);
                            break;
                        case 9:
                            handleTableRow(command);
                            break;
                        case 10:
                            handleTableRow(command);
                            break;
                        case 11:
                            deleteTableRow(command);
                            break;
                        case 12:
                            copyTableRows(command);
                            break;
                        case 13:
                            verifyValue(command);
                            break;
                        case 14:
                            openForm(command);
                            break;
                        case 17:
                            storeVariable(command);
                            break;
                        // Other codes, such as 15 (include), do nothing here because load has
                        // already put the included commands into the list.
                        default:
                            break;
                        }
                    } catch (VerificationException veex) {
                        // A mismatch shows the field path and both values. Option 2 aborts the
                        // whole run; any other answer, or having no frame, skips to the next suite
                        // or case file.
                        failed = true;
                        if (frame != null
                                && DialogHelper.askOption(frame, "inside.frame.title",
                                        "inside.play.verifyerror", new Object[] {
                                                command.getTaxModelPath(),
                                                veex.getExpected(), veex.getActual() },
                                        0,
                                        2) == 2) {
                            aborted = true;
                            continue;
                        } else {
                            skipping = true;
                            continue;
                        }
                    } catch (Exception ex) {
                        failed = true;
                        // The text for the error dialog: the script call chain, the exception,
                        // then one stack frame per CRLF-terminated line.
                        String stackTrace = describeCallChain(scriptPath, index) + "\r\n";
                        stackTrace += ex.toString() + "\r\n";
                        StackTraceElement[] elements = ex.getStackTrace();
                        for (int i = 0; i < elements.length; i++) {
                            stackTrace += (elements[i]) + "\r\n";
                        }

                        if (frame != null
                                && DialogHelper.askOption(frame, "inside.frame.title",
                                        "inside.play.error", new Object[] {
                                                command.toString(), stackTrace },
                                        0,
                                        2) == 2) {
                            aborted = true;
                            continue;
                        } else {
                            // No continue is needed here: the finally block runs and the loop
                            // simply goes on with skipping set.
                            skipping = true;
                        }
                    } finally {
                        // Every failure, whether aborted or skipped, logs the script call chain
                        // and the current variable values.
                        if (failed) {
                            LOG.error("Aufrufhierarchie des Testskripts:\r\n"
                                    + describeCallChain(scriptPath, index));
                            LOG.error(formatVariables());
                        }
                    }
                }
		}

		// Loop beendet **********************************
        LOG.info("Playing stopped");
		// The completion dialog appears only with a frame, after the loop ends normally or by
		// abort.
		if (frame != null) {
			/* Abspielen ist fertig. */
			DialogHelper.showInfo(frame, "inside.frame.title",
					"inside.play.finished");
		}

        // Back to the idle button state, the same as after stopCapture.
        getCaptureAction().setEnabled(true);
        getStopAction().setEnabled(false);
        getVerifyAction().setEnabled(false);
        getPlayAction().setEnabled(true);
        }
    }

    /**
     * Produces a header line followed by one "name = value" line per variable, for example "x =
     * 5"; the order follows the HashMap and is not fixed. Values are cast to String.
     */
    private String formatVariables() {
        String result = "Variablenwerte:\r\n";
        for (Iterator iterator = variables.keySet().iterator(); iterator.hasNext();) {
            String varName = (String) iterator.next();
            String varValue = (String) variables.get(varName);
            result = result + varName + " = " + varValue + LINE_BREAK;
        }
        return result;
    }

    private String describeCallChain(String rootPath, int index) {
        String actualScript = scriptFile == null ? "Actual Script" : scriptFile
                .getAbsolutePath();
        String result = "";
        int i = 0;
        JstInsideScriptCommand command = (JstInsideScriptCommand) commands.get(index);
        String rootScript = rootPath == null ? actualScript : rootPath;
        // Commands from the top-level file carry no file path, so they are shown with rootPath, or
        // with scriptFile or the text "Actual Script" when rootPath is null.
        String currentPath = (command.getScriptFilePath() == null ? rootScript : command
                .getScriptFilePath());
        int currentRecursion = command.getIncludeRecursion();
        // Recorded commands carry row number commands.size()+1, while loaded ones carry their
        // physical file line. Row 0 falls back to the list position plus one.
        int currentRowNo = (command.getScriptRowNo() == 0 ? index + 1 : command.getScriptRowNo());
        String lastCommand = "Line " + currentRowNo + ": " + currentPath + LINE_BREAK;
        result = result + lastCommand;
        for (i = index - 1; i >= 0; i--) {
            if (commands.get(i) instanceof JstInsideScriptCommand) {
                JstInsideScriptCommand anotherCommand = (JstInsideScriptCommand) commands
                        .get(i);
                int anotherRecursion = anotherCommand.getIncludeRecursion();
                String anotherPath = anotherCommand.getScriptFilePath() == null ? rootScript
                        : anotherCommand.getScriptFilePath();
                int anotherRowNo = anotherCommand.getScriptRowNo() == 0 ? i + 1 : anotherCommand
                        .getScriptRowNo();
                // Only strictly lower recursion counts, so commands at the same depth and deeper
                // siblings are left out and each caller level is reported once, nearest first.
                if (anotherRecursion < currentRecursion) {
                    String anotherCommandString = "Called by Line " + anotherRowNo + ": "
                            + anotherPath + LINE_BREAK;
                    result = result + anotherCommandString;
                    currentRecursion = anotherRecursion;
                }
            }
        }
        new Throwable().getStackTrace();

        return result;
    }

    /**
     * Called after a locale switch. It sets the current active tree again and clears the models
     * cache, with garbage collection before and after.
     */
    private void cleanupMemory() {
        System.gc();
        AppContext.getInstance().setActiveTree(AppContext.getInstance().getActiveTree());
        AppContext.getInstance().getModels().clearCache();
        System.gc();
    }

    /**
     * The order matters: the application context is reset first, then the same locale is applied
     * to the JVM default, LocaleManager and the context's locale settings, and the caches are
     * cleared last.
     */
    private void applyLocale(JstInsideScriptCommand command) throws Exception {
        AppContext.getInstance().reset();
        Locale.setDefault(command.getLocale());
        LocaleManager.getInstance().setLocale(command.getLocale());
        AppContext.getInstance().getLocaleSettings().setLocale(command.getLocale());
        cleanupMemory();
    }

    // Wandelt dd.MM.yyyy in yyyy-MM-dd um und zählt dabei den Monat um eins zurück.
    private String normalizeDate(String value) throws Exception {
        // Only an exact dd.MM.yyyy pattern is reordered. Example: "05.03.2020" becomes
        // "2020-03-05"; any other text goes on unchanged to the dash checks.
        if (value.matches("\\d{2}[.]\\d{2}[.]\\d{4}")) {
            value = value.substring(6, 10) + "-" + value.substring(3, 5) + "-"
                    + value.substring(0, 2);
        }
        // The month is the part between the first and second dash; a value with fewer than two
        // dashes throws "Falsches Datumsformat".
        int index = value.indexOf("-");
        if (index >= 0) {
            int index2 = value.indexOf("-", index + 1);
            if (index2 >= 0) {
                try {
                    // Continuing the example, "03" parses to 3 and becomes 2. A non-numeric middle
                    // part ends in NumberFormatException, which is thrown again as the same format
                    // exception.
                    int i = Integer.parseInt(value.substring(index + 1, index2));
                    i = i - 1;
                    // Left-pads to two digits: "002" keeps its last two characters, "02", giving
                    // "2020-02-05". Month "01" becomes "00".
                    String s2 = "00" + new Integer(i).toString();
                    s2 = s2.substring(s2.length() - 2);
                    return value.substring(0, index)
                            + "-"
                            + s2
                            + "-"
                            + value.substring(index2 + 1, value.length());
                } catch (NumberFormatException nex) {
                    throw new Exception("Falsches Datumsformat");
                }
            } else {
                throw new Exception("Falsches Datumsformat");
            }
        }
        throw new Exception("Falsches Datumsformat");
    }

    private void setModelValue(JstInsideScriptCommand command) throws Exception {
        Object value = command.getValue();
        // A value equal to a stored variable name is replaced by that variable's value before
        // conversion.
        if (variables.containsKey(value)) {
            value = variables.get(value);
        }
        try {
            Item model = (Item) AppContext.getInstance().getModels().findItem(
                    command.getTaxModelPath());
            // Converts the text by the model datatype: 1 date text through normalizeDate, 2
            // string, 3 Double, 4 Boolean. An empty string becomes null in every case. Other
            // datatypes keep the raw value.
            switch (model.getDatatype()) {
            case 1:
                value = (value == null || value.equals("")) ? null : (String) value;
                if (value != null) {
                    value = normalizeDate((String) value);
                }
                break;
            case 2:
                value = (value == null || value.equals("")) ? null : (String) value;
                break;
            case 3:
                // A non-numeric string makes the Double constructor throw NumberFormatException,
                // which the catch below logs and throws again.
                value = (value == null || value.equals("")) ? null : new Double(
                        (String) value);
                break;
            case 4:
                value = (value == null || value.equals("")) ? null : new Boolean(
                        (String) value);
                break;
            }

            // Commands 2 and 3 go through setValueChecked, with true for 2 (recorded from a
            // flagged change) and false for 3. Command 4 sets the raw value, and 5 (or any other
            // code routed here) uses setValue.
            if (command.getCommand() == 2
                    || command.getCommand() == 3) {
                if (command.getCommand() == 2) {
                    model.setValueChecked(value, true);
                } else {
                    model.setValueChecked(value, false);
                }
            } else if (command.getCommand() == 4) {
                model.setRawValue(value);
            } else {
                model.setValue(value);
            }
        } catch (Exception ex) {
            // The error is logged and exitCode set to 1 before it is thrown again, so play also
            // shows its error dialog and skips or aborts.
            LOG.error("Operation " + command + " ist nicht durchführbar.",
                    ex);
            exitCode = 1;
            throw ex;
        }
    }

    /**
     * Resets the model found at the command path. Any lookup or reset failure sets exitCode 1 and
     * is thrown again.
     */
    private void resetField(JstInsideScriptCommand command) throws Exception {
        try {
            Item model = (Item) AppContext.getInstance().getModels().findItem(
                    command.getTaxModelPath());
            model.reset();
        } catch (Exception ex) {
            LOG.error("Operation " + command + " ist nicht durchführbar.",
                    ex);
            exitCode = 1;
            throw ex;
        }
    }

    private void skipCommand(JstInsideScriptCommand command) throws Exception {
        //Do nothing
    }

    /**
     * Commits the model at the command path. A failure is logged and thrown again but leaves
     * exitCode unchanged.
     */
    private void commitField(JstInsideScriptCommand command) throws Exception {
        try {
            Item model = (Item) AppContext.getInstance().getModels().findItem(
                    command.getTaxModelPath());
            model.commit();
        } catch (Exception ex) {
            LOG.error("Operation " + command + " ist nicht durchführbar.",
                    ex);
            throw ex;
        }
    }

    /**
     * Codes 9 and 10 both come here: 10 clears all rows of the grid and 9 calls handleRow at the
     * recorded row position.
     */
    private void handleTableRow(JstInsideScriptCommand command) throws Exception {
        try {
            DataGrid table = (DataGrid) AppContext.getInstance().getModels().findItem(
                    command.getTaxModelPath());
            if (command.getCommand() == 10) {
                table.clearRows();
            } else {
                table.handleRow(command.getRowPos());
            }
        } catch (Exception ex) {
            LOG.error("Operation " + command + " ist nicht durchführbar.",
                    ex);
            throw ex;
        }
    }

    /**
     * Deletes the row at the recorded position. A path that is not a DataGrid ends in a
     * ClassCastException, which is logged and thrown again.
     */
    private void deleteTableRow(JstInsideScriptCommand command) throws Exception {
        try {
            DataGrid table = (DataGrid) AppContext.getInstance().getModels().findItem(
                    command.getTaxModelPath());
            table.deleteRow(command.getRowPos());
        } catch (Exception ex) {
            LOG.error("Operation " + command + " ist nicht durchführbar.",
                    ex);
            throw ex;
        }
    }

    /**
     * Copies rows rowStart to rowEnd to position rowTo. When recording, rowStart is taken from the
     * event's row position.
     */
    private void copyTableRows(JstInsideScriptCommand command) throws Exception {
        try {
            DataGrid table = (DataGrid) AppContext.getInstance().getModels().findItem(
                    command.getTaxModelPath());
            table.copyRows(command.getRowStart(), command.getRowEnd(), command
                    .getRowTo());
        } catch (Exception ex) {
            LOG.error("Operation " + command + " ist nicht durchführbar.",
                    ex);
            throw ex;
        }
    }

	/**
	 * The command value is the expected value. A variable name is replaced by its stored value,
	 * and the name is kept in expectingValue so the error message can show it.
	 */
	private void verifyValue(JstInsideScriptCommand command) throws Exception {
        Object value = command.getValue();
        String expectingValue = null;
        if (variables.containsKey(value)) {
            expectingValue = (String) value;
            value = variables.get(expectingValue);
        }
        
        Item model = (Item) AppContext.getInstance().getModels().findItem(
                command.getTaxModelPath());
        boolean equal = false;
        try {
            // Converts the expected text like setModelValue, but without turning empty strings
            // into null.
            switch (model.getDatatype()) {
            case 1:
                value = (value == null) ? (String) null : (String) value;
                if (value != null) {
                    value = normalizeDate((String) value);
                    // Dates are normalized, parsed into a DateValue and formatted back as
                    // dd.MM.yyyy, so the comparison works on text in that fixed format.
                    value = DateValue.parse((String) value).getTime();
                    value = new SimpleDateFormat("dd.MM.yyyy").format(value);
                }
                break;
            case 2:
                value = (value == null) ? (String) null : (String) value;
                break;
            case 3:
                value = (value == null) ? (Double) null : new Double((String) value);
                break;
            case 4:
                value = (value == null) ? (Boolean) null : new Boolean((String) value);
                break;
            }
            // Two nulls match. A non-null expected value matches a date field only through its
            // dd.MM.yyyy text and other fields through equals. A null expected value against a
            // non-null model value does not match.
            if (value == null && model.getObjectValue() == null) {
                equal = true;
            } else if (value != null) {
                if (model instanceof DateModelField) {
                    equal = (value.equals(new SimpleDateFormat("dd.MM.yyyy").format(model.getObjectValue())));
                } else {
                    equal = (value.equals(model.getObjectValue()));
                }
            }
        } catch (Exception ex) {
            // Any failure while converting or comparing counts as a mismatch and does not
            // propagate.
            equal = false;
        }
        if (!equal) {
            String message = null;
            try {
	            // Built inside a NullPointerException handler; if building it fails, the exception
	            // below carries a null message.
	            message = "Wert von "
	                    + command.getTaxModelPath()
	                    + " ist "
	                    + model.getObjectValue()
	                    + " erwartet wurde jedoch "
	                    + value
	                    + (expectingValue == null ? "" : "("+expectingValue+")");
	            
	            LOG.error(message);
	            exitCode = 1;
            } catch (NullPointerException nex) {                
            }
            // The first object argument is the model's current value and the second the converted
            // script value; play shows them in that order in its dialog.
            throw new VerificationException(message, model.getObjectValue(), value);
        }
    }

    private void openForm(JstInsideScriptCommand command) throws Exception {
        try {
            // The form path is the "name:part:index" text built by eventReceived.
            String formName = command.getFormPath();
            AppContext.getInstance().openForm(formName);
        } catch (Exception ex) {
            LOG.error("Operation " + command + " ist nicht durchführbar.",
                    ex);
            throw ex;
        }
    }
    
    /**
     * Stores the raw command value under the variable name. A name that DialogGuard rejects
     * throws, which play treats like any other failed command.
     */
    private void storeVariable(JstInsideScriptCommand command)
            throws Exception {
        if (DialogGuard.isValidName(command.getVarName())) {
            variables.put(command.getVarName(), command.getValue());
        } else {
            Exception ex = new Exception("Name of Variable undefined");
            LOG.error("Operation " + command + " ist nicht durchführbar.",
                    ex);
            throw ex;
        }
    }

    /**
     * Builds at most one command per event. ScreenEvent type 1 gives 1 (with the current locale),
     * type 2 gives 7. ModelEvent gives 6, ModelRequestEvent gives 8, and TableRowEvent types 1 to
     * 4 give 9, 11, 12 and 10. FormOpenEvent gives 14. Unknown sub-types give no command.
     */
    public void eventReceived(AppEvent event) {

        JstInsideScriptCommand command = null;
        if (event instanceof ScreenEvent) {
            ScreenEvent screenEvent = (ScreenEvent) event;

            if (screenEvent.getType() == 1) {
                command = new JstInsideScriptCommand(1);
                command.setLocale(AppContext.getInstance().getLocaleSettings().getLocale());
            } else if (screenEvent.getType() == 2) {
                command = new JstInsideScriptCommand(7);
            }
        } else if (event instanceof ValueChangedEvent) {
            ValueChangedEvent vcevent = (ValueChangedEvent) event;
            // Verify-mode changes give 3 if flagged and 5 if not; normal changes give 2 if flagged
            // and 4 if not. In play, 2 and 3 differ only in the flag passed to setValueChecked.
            if (vcevent.isVerifyCommand()) {
                if (vcevent.isFlagged()) {
                    command = new JstInsideScriptCommand(3);
                } else {
                    command = new JstInsideScriptCommand(5);
                }
            } else if (vcevent.isFlagged()) {
                command = new JstInsideScriptCommand(2);
            } else {
                command = new JstInsideScriptCommand(4);
            }
            command.setTaxModelPath(vcevent.getModelPath());
            // A null value or one whose text is empty is recorded as null. Other values are stored
            // as text with their line breaks escaped so the command fits on one script line.
            if (vcevent.getValue() == null
                    || vcevent.getValue().toString().length() == 0) {
                command.setValue(null);
            } else {
                command.setValue(escapeNewlines(vcevent.getValue().toString()));
            }
        } else if (event instanceof ModelEvent) {
            ModelEvent modevent = (ModelEvent) event;
            command = new JstInsideScriptCommand(6);
            command.setTaxModelPath(modevent.getModelPath());
        } else if (event instanceof ModelRequestEvent) {
            ModelRequestEvent mrevent = (ModelRequestEvent) event;
            command = new JstInsideScriptCommand(8);
            command.setTaxModelPath(mrevent.getModelPath());
        } else if (event instanceof TableRowEvent) {
            TableRowEvent trevent = (TableRowEvent) event;
            switch (trevent.getType()) {
            case 1:
                command = new JstInsideScriptCommand(9);
                command.setTaxModelPath(trevent.getModelPath());
                command.setRowPos(trevent.getRowPos());
                break;
			case 2:
                command = new JstInsideScriptCommand(11);
                command.setTaxModelPath(trevent.getModelPath());
                command.setRowPos(trevent.getRowPos());
                break;
            case 3:
                command = new JstInsideScriptCommand(12);
                command.setTaxModelPath(trevent.getModelPath());
                command.setRowStart(trevent.getRowPos());
                command.setRowEnd(trevent.getRowEnd());
                command.setRowTo(trevent.getRowTo());
                break;
            case 4:
                command = new JstInsideScriptCommand(10);
                command.setTaxModelPath(trevent.getModelPath());
                break;
            }
        } else if (event instanceof FormOpenEvent) {
            FormOpenEvent faevent = (FormOpenEvent) event;
            command = new JstInsideScriptCommand(14);
            // Joined with colons, for example form "A", part "B" and index 2 give "A:B:2".
            command.setFormPath(faevent.getFormName() + ":" + faevent.getFormPart() + ":"
                    + faevent.getFormIndex());

        }

        if (command != null) {
            // The row number is the 1-based position the command will have in the list;
            // describeCallChain shows it for recorded commands.
            command.setScriptRowNo(commands.size() + 1);
            // Commands whose model path contains "|999|" are dropped, and listeners receive
            // ADD_COMMAND only for commands that were added.
            if (!(command.getTaxModelPath() != null && command.getTaxModelPath().contains(
                    "|999|"))) {
                /* Pfade mit |999| werden nicht aufgezeichnet. */
                commands.add(command);
                notifyListeners(new PropertyChangeEvent(this, ADD_COMMAND,
								  null, command));
            }
        }
    }

    /**
     * CRLF is replaced first so it becomes a single escape pair. Replacing lone LF first would
     * leave the CR behind. Example: "a\r\nb\nc" becomes text with a literal
     * backslash-r-backslash-n after a and a literal backslash-n after b. A lone CR is left as it
     * is.
     */
    private String escapeNewlines(String value) {
        return value.replaceAll("\r\n", "\\\\r\\\\n").replaceAll("\n",
                "\\\\n");
    }

    public ActionButton getCaptureAction() {
        if (captureAction == null) {
            captureAction = new ActionButton("inside.recorder.capture.text",
                    "inside.recorder.capture.tooltip") {
                public void actionPerformed(ActionEvent evt) {
                    captureTaxModelEvents();
                }
            };
        }
        return captureAction;
    }

    public ActionButton getStopAction() {
        if (stopAction == null) {
            stopAction = new ActionButton("inside.recorder.stop.text",
                    "inside.recorder.stop.tooltip") {
                public void actionPerformed(ActionEvent evt) {
                    // Acts only while capture is disabled. That holds both while capturing and
                    // while playing, and either way stopCapture restores the idle buttons.
                    if (!getCaptureAction().isEnabled()) {
                        stopCapture();
                    }
                }
            };
            stopAction.setEnabled(false);
        }
        return stopAction;
    }

    public ActionButton getVerifyAction() {
        if (verifyAction == null) {
            verifyAction = new ActionButton("inside.recorder.verify.text",
                    "inside.recorder.verify.tooltip") {
                public void actionPerformed(ActionEvent evt) {
                    /* JstInsideVerifyDialog aufrufen um den Wert zu erhalten, welcher mit dem
                     * aktuell angezeigten Feld verglichen werden muss. */
                    JstInsideVerifyDialog d = new JstInsideVerifyDialog(frame);
                    d.pack();
                    d.setLocationRelativeTo(frame);
                    // A result of 1 from the dialog records a verify command (13) for the model of
                    // the current form with the entered text as its expected value. Other results
                    // add nothing.
                    if (1 == d.showDialog()) {
                        JstInsideScriptCommand command = new JstInsideScriptCommand(13);
                        command.setTaxModelPath(AppContext.getInstance().getWindows()
                                .getCurrentForm().getModelPath());
                        command.setValue(d.getStringValue());
                        command.setScriptRowNo(commands.size() + 1);
                        commands.add(command);
                        JstInsideRecorder.this.notifyListeners(new PropertyChangeEvent(this,
                                ADD_COMMAND, null, command));
                    }
                }
            };
            verifyAction.setEnabled(false);
        }
        return verifyAction;
    }

    public ActionButton getPlayAction() {
        if (playAction == null) {
            playAction = new ActionButton("inside.recorder.play.text",
                    "inside.recorder.play.tooltip") {
                public void actionPerformed(ActionEvent evt) {
                    play();
                }
            };
            playAction.setEnabled(true);
        }
        return playAction;
    }

    /**
     * Writes the two header lines that load checks, then the list. The writer uses the platform
     * default encoding and line separator.
     */
    public void save(File file) throws IOException {

        FileOutputStream fos = new FileOutputStream(file);
        OutputStreamWriter osw = new OutputStreamWriter(fos);
        BufferedWriter writer = new BufferedWriter(osw);
        Iterator iterator = commands.iterator();

        writer.write(JstInsideScriptCommand.getTitleHeader());
        writer.newLine();
        writer.write(JstInsideScriptCommand.getVersionHeader());
        writer.newLine();

        try {
            while (iterator.hasNext()) {
                Object item = iterator.next();
                if (item instanceof JstInsideScriptCommand) {
                    JstInsideScriptCommand command = (JstInsideScriptCommand) item;
                    // Commands pulled in from included files are not written, so only the include
                    // command itself is saved and load expands it again.
                    if (!command.isIncluded()) {
                        writer.write(command.toString());
                        writer.newLine();
                    }
                } else {
                    // String entries are the blank or comment lines kept from loading and are
                    // written back unchanged.
                    writer.write((String) item);
                    writer.newLine();
                }
            }
            // scriptFile is updated only after every line was written without an IOException.
            scriptFile = file;
        } catch (IOException ioex) {
            LOG.error("Fehler beim Speichern des Skripts", ioex);
            throw ioex;
        } finally {
            // Each close is tried separately and its failure ignored, so a failing writer close
            // does not stop the underlying streams from being closed.
            try {
                writer.close();
            } catch (IOException ex) {
            }
            try {
                osw.close();
            } catch (IOException ex) {
            }
            try {
                fos.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Appends to the existing list and does not reset it, so callers such as loadSuite reset
     * first. It calls itself for includes, with includeDepth already raised by the caller.
     */
    public void load(ScriptFile file) throws IOException {

        if (includeDepth == 0) {
            scriptFile = file;
        }
        boolean isSuiteFile = file.getName().toLowerCase().endsWith(SUITE_FILE_NAME);
        FileInputStream fis = new FileInputStream(file);
        String parentPath = (new File(file.getCanonicalPath())).getParentFile()
                .getCanonicalPath();
        String currentFilePath = file.getCanonicalPath();

        // Canonical path of every file currently open up the include chain; it is used to detect
        // cycles and is popped in finally.
        includeStack.add(currentFilePath);

        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader reader = new BufferedReader(isr);
        String line, lastLine = "";

        int line_counter = 0;

        try {
            while ((line = reader.readLine()) != null) {
                line_counter++;
                if (line_counter == 1) {
                    if (!line.equals(JstInsideScriptCommand.getTitleHeader())) {
                        LOG
                                .error("Fehler beim Laden des Skripts: Titelzeile fehlt oder ist fehlerhaft.");
                        throw new IOException(
                                "Dateiformatfehler: Titelzeile fehlt oder ist fehlerhaft");
                    }
                } else if (line_counter == 2) {
                    if (!line.equals(JstInsideScriptCommand.getVersionHeader())) {
                        LOG
                                .error("Fehler beim Laden des Skripts: Versions-Header fehlt oder ist fehlerhaft.");
                        throw new IOException(
                                "Dateiformatfehler: Versions-Header fehlt oder ist fehlerhaft");
                    }
                } else {
                    String tmp = line.trim();
                    // Blank lines and lines starting with #, // or ! are not commands. They are
                    // stored only from the top-level file, but listeners receive them at every
                    // depth.
                    if (tmp.length() == 0 || tmp.startsWith("#") || tmp.startsWith("//")
                            || tmp.startsWith("!")) {
                        if (includeDepth == 0) {
                            commands.add(tmp);
                        }
                        notifyListeners(new PropertyChangeEvent(this,
                                ADD_COMMAND, null, tmp));
                    } else {
                        // Commands from included files carry their canonical file path; top-level
                        // ones carry null. The physical line number and the current depth are
                        // passed on for describeCallChain.
                        JstInsideScriptCommand command = new JstInsideScriptCommand(tmp,
                                includeDepth > 0 ? currentFilePath : null, line_counter,
                                includeDepth);
                        commands.add(command);
                        notifyListeners(new PropertyChangeEvent(this,
                                ADD_COMMAND, null, command));

                        // Include File
                        if (command.getCommand() == 15) {
                            // Command 15 includes another file. A file that is not a suite may not
                            // include a suite.csv; only suites may include suites.
                            ScriptFile childFile = null;

                            if (!isSuiteFile
                                    && command.getIncludeFilePath().toLowerCase()
                                            .endsWith(SUITE_FILE_NAME)) {
                                throw new IOException("Die Datei\n" + currentFilePath
                                        + "\n" + "fügt die Test-Suite\n"
                                        + command.getIncludeFilePath()
                                        + "\nein, ist selber aber keine Test-Suite.\n"
                                        + "Nur eine Test-Suite kann "
                                        + "eine andere Test-Suite beinhalten.");
                            }

                            childFile = new ScriptFile(command.getIncludeFilePath());

                            // A relative include path is resolved against the directory of the
                            // including file, not the working directory.
                            if (!childFile.isAbsolute()) {
                                childFile = new ScriptFile(parentPath
                                        + ScriptFile.separator + childFile.getPath());
                            }
                            // Including a file that is already open up the chain is refused as an
                            // endless loop. The same file included twice in sequence is allowed,
                            // because it is removed from the stack after loading.
                            if (includeStack.contains(childFile.getCanonicalPath())) {
                                throw new IOException("Die Datei\n"
                                        + file.getCanonicalPath() + "\n"
                                        + "fügt rekursiv die bereits zuvor "
                                        + "einmal eingefügte Datei\n"
                                        + childFile.getCanonicalPath() + "\n"
                                        + "ein. Dies führte zu einer Endlosschleife.");
                            }
                            // The depth is raised before the recursive call, and the child's
                            // finally lowers it again, so it is back to the parent's value after
                            // the child returns or fails.
                            includeDepth++;
                            load(childFile);
                        } else if (isSuiteFile) {
                            // Any non-include command in a suite.csv is rejected; comment and
                            // blank lines are still allowed.
                            throw new IOException(
                                    "Eine Suite darf nur Include-Kommandos enthalten.");
                        }
                    }
                }
            }
            // A file with only the two header lines, or fewer, counts as empty.
            if (line_counter < 3) {
                LOG.error("Datei ist leer");
                throw new IOException("Datei ist leer");
            }
        } catch (InstantiationException iex) {
            // A command line that cannot be parsed surfaces as InstantiationException and is
            // thrown again as an IOException, so callers handle only IOException.
            LOG.error("Fehler beim Laden des Skripts " + file.getPath(), iex);
            throw new IOException("Dateiformatfehler");
        } catch (IOException ioex) {
            LOG.error("Fehler beim Laden des Skripts " + file.getPath(), ioex);
            throw ioex;
        } finally {
            //Stack-Rollback durchführen
            includeStack.remove(currentFilePath);
            // At depth 0 the value stays 0; deeper, this undoes the increment made by the
            // including file.
            if (includeDepth > 0) {
                includeDepth--;
            }

            try {
                reader.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Lädt eine Test-Suite.
     */
    private void loadSuite(String path) throws IOException {
        // Always starts from an empty script and accepts only a path ending in suite.csv,
        // case-insensitive; the check runs after the reset, so a rejected path still leaves an
        // empty script.
        try {
            resetScript();
            if (!path.toLowerCase().endsWith(SUITE_FILE_NAME)) {
                IOException ioex = new IOException(
                        "Diese Datei ist keine JastInside-Testsuite.");
                LOG.error(path + " ist keine JastInside-Testsuite", ioex);
                throw ioex;
            }

            load(new ScriptFile(path));
        } catch (IOException ioex) {
            throw ioex;
        }
    }

    /**
     * Vergleicht Werte. Objekte, die keine <tt>Comparable</tt> sind, sind
     * "<tt>kleiner</tt>" als solche, die Comparable sind.
     */
    private int compareValues(Object value1, Object value2) {
        // Example: a String against a plain Object gives 1, the reverse gives -1, two
        // non-Comparable objects give 0. Two Comparables of unrelated types can throw
        // ClassCastException from compareTo.
        if (value1 instanceof Comparable) {
            if (value2 instanceof Comparable) {
                return ((Comparable) value1).compareTo(value2);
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
     * Fügt einen PropertyChangeListener hinzu.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Entfernt einen PropertyChangeListener.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.remove(listener);
    }

    /** 
     * Benachrichtigt alle Listener von geänderten Properties.
     */
    private void notifyListeners(PropertyChangeEvent event) {
        // Iterates over a copy so listeners may register or remove themselves during a callback;
        // the newest listener is notified first.
        Object[] currentListeners = listeners.toArray();
        for (int i = currentListeners.length - 1; i >= 0; i--) {
            ((PropertyChangeListener) currentListeners[i])
                    .propertyChange(event);
        }
    }

    /**
     * Carries both values of a failed verification for the dialog in play. play catches it apart
     * from other exceptions, so it leads to a mismatch prompt instead of a stack trace.
     */
    private static class VerificationException extends Exception {
        private Object expected = null;

        private Object actual = null;

        public VerificationException(String string, Object expected, Object actual) {
            super(string);
            // A DateValue passed as the first value is stored as its dd.MM.yyyy text; the second
            // value is kept unchanged.
            if (expected instanceof DateValue) {
                expected = (new SimpleDateFormat("dd.MM.yyyy")).format(expected);
            }
            this.expected = expected;
            this.actual = actual;
        }

        /**
         * @return Returns the expected.
         */
        public Object getExpected() {
            return expected;
        }

        /**
         * @return Returns the actual.
         */
        public Object getActual() {
            return actual;
        }

    }
}

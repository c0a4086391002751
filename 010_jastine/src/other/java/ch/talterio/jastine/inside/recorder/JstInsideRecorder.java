/*
 * Records user actions from the application's event bus as script commands, saves and loads them
 * as text files, and plays them back against the application models. Capture registers this
 * recorder for six event types, and eventReceived turns each event into a numbered command; stop
 * unregisters it. Loading follows include commands recursively and tags each included command with
 * its file, line and include depth, which playback uses to reset variables per suite or case file
 * and to build call traces. The enabled flags of the four actions act as the mode that capture,
 * stop and play check and switch. Property change events tell registered listeners about resets
 * and added entries.
 */
package ch.talterio.jastine.inside.recorder;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.event.FormOpenEvent;
import ch.talterio.jastine.event.ModelActionEvent;
import ch.talterio.jastine.event.ModelCallEvent;
import ch.talterio.jastine.event.RowEvent;
import ch.talterio.jastine.event.SessionEvent;
import ch.talterio.jastine.event.ValueEvent;
import ch.talterio.jastine.inside.JstInsideFrame;
import ch.talterio.jastine.model.CellLayout;
import ch.talterio.jastine.model.CellStyle;
import ch.talterio.jastine.model.DateCellStyle;
import ch.talterio.jfw.DialogUtil;
import ch.talterio.jfw.Framework;
import ch.talterio.jfw.action.JfwAction;
import ch.talterio.jfw.event.EventBus;
import ch.talterio.jfw.event.EventReceiver;
import ch.talterio.jfw.event.FrameworkEvent;
import ch.talterio.jfw.io.JfwFile;
import ch.talterio.jfw.tools.StringTools;
import ch.talterio.jfw.types.date.DateValue;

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
 * Klasse zum Aufzeichnen und Wiedergeben von Testskripten
 */
public class JstInsideRecorder implements EventReceiver {

  static final Logger LOG = Logger.getLogger("jastine.inside.JstRecorder");

  /**
   * Line end used in trace messages and matched first by escapeNewlines.
   */
  static final String LINE_SEPARATOR = "\r\n";

  /**
   * Property names sent to listeners: RESET_FILE_EVENT comes from resetScript with null values,
   * and ADD_COMMAND_EVENT carries the added command or comment line as its new value.
   */
  public static final String RESET_FILE_EVENT = "resetFile";
  public static final String ADD_COMMAND_EVENT = "addCommand";

  /**
   * Checked case-insensitively against path endings: a suite may only contain include commands,
   * only a suite may include a suite, and playback resets variables when it reaches a command from
   * a file with either ending.
   */
  public static final String SUITE_FILE_NAME = "suite.csv";
  public static final String CASE_FILE_NAME = "case.csv";

  /**
   * Created lazily by their getters; their enabled states are the recorder's mode, for example a
   * disabled capture action means a recording or playback is running.
   */
  private JfwAction captureAction = null;
  private JfwAction stopAction = null;
  private JfwAction playAction = null;
  private JfwAction verifyAction = null;

  /**
   * When null, playback shows no dialogs and never stops early; after any error it skips the rest
   * of the current file.
   */
  private JstInsideFrame frame=null;

  /**
   * Holds JstInsideScriptCommand objects and, from loading, blank or comment lines as Strings; it
   * stays null until resetScript runs, and load and eventReceived add to it directly, so
   * resetScript must have run first.
   */
  private ArrayList commands=null;
  /**
   * Maps variable names to values; a set or verify command whose value equals a key uses the
   * stored value instead of the literal text.
   */
  private HashMap variables=null;
  /**
   * Given to buildTraceMessage as the default file name; when null, the trace falls back to
   * scriptFile.
   */
  private String scriptName=null;
  /**
   * Set by save and by a top-level load only; included files never replace it.
   */
  private File scriptFile=null;
  /**
   * Starts at 0 and is only ever set to 1, by a failed suite load or a failed set-value,
   * model-action or verify command; other command failures leave it unchanged.
   */
  private int exitCode=0;
  private int[] scriptRowCounts=null;
  /**
   * Kept in registration order without null or duplicate entries and notified in reverse order.
   */
  private ArrayList propertyChangeListeners=new ArrayList();

  /**
   * Nesting level of the load that is running: 0 for the top file; it is raised before each
   * recursive load of an included file and lowered in that load's finally block.
   */
  private int includeDepth=0;
  /**
   * Canonical paths of the files whose load is still on the call stack, so an include of any of
   * them counts as a cycle; the same file included twice one after the other is allowed, because
   * its path is removed when its load ends.
   */
  private ArrayList loadingFiles=new ArrayList();

  /**
   * Konstruktor des Recorder
   *
   * @param frame  Parent, JstInsideFrame
   */
  public JstInsideRecorder(JstInsideFrame frame) {
    super();
    this.frame=frame;
  }

  /**
   * Replaces the command list and the variables, then tells listeners to clear what they show.
   */
  protected void resetScript(){
    commands=new ArrayList();
    resetVariables();
    firePropertyChange(new PropertyChangeEvent(this, RESET_FILE_EVENT, null, null));
  }

  /**
   * Playback calls this on each new suite or case file, so values set in one file do not carry
   * into the next.
   */
  protected void resetVariables(){
    variables=new HashMap();
  }


  /**
   * Liefert ein Flag dahingehend, ob eine Skriptsequenz verfuegbar ist
   */
  public boolean isScriptAvailable(){
    // False before the first reset (list still null) and for an empty list; loaded comment lines
    // count as content.
    return (commands!=null&&commands.isEmpty()==false);
  }


  /**
   * Liefert den aktuellen ExitCode
   */
  public int getExitCode(){
    return exitCode;
  }

  /**
   * Startet die Aufzeichnung von Steuerungsbefehlen
   */
  public void captureTaxModelEvents() {
    // Prevents a second start while a recording runs, because the capture action stays disabled
    // until stopCapture.
    if (getCaptureAction().isEnabled()==false){
      return;
    }

    // While recording, only stop and verify are usable.
    getCaptureAction().setEnabled(false);
    getStopAction().setEnabled(true);
    getVerifyAction().setEnabled(true);
    getPlayAction().setEnabled(false);

    if (isScriptAvailable()){
      // With an existing script the user is asked first: answer 0 starts a new script, and any
      // other answer keeps the commands so that new ones are appended.
      if(DialogUtil.showOption(frame,"inside.frame.title","inside.capture.appendquestion",3,0)==0){
        resetScript();
      }
    }else{
      resetScript();
    }

    // From here on, every event of these six types reaches eventReceived.
    EventBus.getInstance().addListener(SessionEvent.class, this);
    EventBus.getInstance().addListener(RowEvent.class, this);
    EventBus.getInstance().addListener(ValueEvent.class, this);
    EventBus.getInstance().addListener(ModelActionEvent.class, this);
    EventBus.getInstance().addListener(ModelCallEvent.class, this);
    EventBus.getInstance().addListener(FormOpenEvent.class, this);
  }

  /**
   * Beendet die Aufzeichnung von Steuerungsbefehlen
   */
  public void stopCapture() {
    // Must remove exactly the types added in captureTaxModelEvents, otherwise events would still
    // be recorded after stopping.
    EventBus.getInstance().removeListener(SessionEvent.class, this);
    EventBus.getInstance().removeListener(RowEvent.class, this);
    EventBus.getInstance().removeListener(ValueEvent.class, this);
    EventBus.getInstance().removeListener(ModelActionEvent.class, this);
    EventBus.getInstance().removeListener(ModelCallEvent.class, this);
    EventBus.getInstance().removeListener(FormOpenEvent.class, this);

    getCaptureAction().setEnabled(true);
    getStopAction().setEnabled(false);
    getVerifyAction().setEnabled(false);
    getPlayAction().setEnabled(true);

  }

  /**
   * Interne Exception bei Abweichung eines geprüften Werts
   */
  private static class ValueMismatchException extends Exception{
    /**
     * Thrown only by executeVerifyValue; play catches it separately so that its dialog can show
     * both values kept here.
     */
    private Object expectedValue=null;
    private Object actualValue=null;

    public ValueMismatchException(String message, Object expectedValue, Object actualValue){
      super(message);
      // A DateValue is formatted as dd.MM.yyyy text before it is stored for the dialog.
      if (expectedValue instanceof DateValue){
        expectedValue = new SimpleDateFormat("dd.MM.yyyy").format(expectedValue);
      }
      this.expectedValue=expectedValue;
      this.actualValue=actualValue;
    }

    public Object getExpectedValue(){
      return expectedValue;
    }

    public Object getActualValue(){
      return actualValue;
    }
  }


  /**
   * Lädt eine Test-Suite und spielt sie ab
   *
   * @param scriptPath  Der Pfad der Test-Suite als String
   */
  public void play(String scriptPath){
    // Load and playback failures are logged and reported through exitCode 1 instead of being
    // thrown, so callers read getExitCode afterwards.
    try{
      loadSuite(scriptPath);
      play();
    }catch (Exception ex){
      LOG.error("Test-Suite " + scriptPath + " kann nicht abgespielt werden.", ex);
      exitCode=1;
    }
  }

  /**
   * Spielt die geladene Script-Sequenz ab
   */
  public void play(){
    // Does nothing while the play action is disabled (recording or already playing) or when there
    // is no script.
    if (getPlayAction().isEnabled()==false || isScriptAvailable()==false){
      return;
    }

    // During playback only the stop action is enabled.
    getCaptureAction().setEnabled(false);
    getStopAction().setEnabled(true);
    getVerifyAction().setEnabled(false);
    getPlayAction().setEnabled(false);

    JstInsideScriptCommand inx;
    String s;
    // File of the last suite or case command seen; it starts empty so that the first such command
    // counts as a change.
    String currentFile="";
    // Set after an error to skip the remaining commands of the current file and cleared when the
    // next suite or case file begins; commands with a null path or a path with another ending do
    // not clear it.
    boolean skipFile=false;
    boolean stop=false;
    // Counts every list entry, comment strings included, so it stays a valid index into commands
    // for buildTraceMessage.
    int i=-1;

    LOG.info("***");
    LOG.info("Playing"+(scriptFile!=null?" «"+scriptFile+"»":""));

    // A set stop flag ends the loop before the next entry, and entries that are not commands are
    // passed over.
    for(Iterator it=commands.iterator();stop==false && it.hasNext();){
      i++;
      Object o= it.next();
      if (o instanceof JstInsideScriptCommand) {
        inx=(JstInsideScriptCommand)o;
        // Dateiwechsel, nur bei Test-Suiten und Testfällen
        if (inx.getScriptFilePath()!=null && currentFile.equals(inx.getScriptFilePath())==false &&
            (inx.getScriptFilePath().toLowerCase().endsWith(SUITE_FILE_NAME) || inx.getScriptFilePath().toLowerCase().endsWith(CASE_FILE_NAME))) {
              // Variablen für jede Datei löschen
              currentFile=inx.getScriptFilePath();
          // Example: commands from one case.csv followed by commands from another case.csv reset
          // the variables twice, while a later command from a file with another name keeps the
          // second file's variables and skip state.
          LOG.info("***");
          LOG.info("Playing"+(currentFile!=null?" «"+currentFile+"»":""));
            resetVariables();
          skipFile=false;
        }
        if (skipFile==false) {
          boolean error=false;
          try {
            // Dispatches on the numeric command code; codes 2 to 5 share executeSetValue, which
            // tells them apart again, and unlisted codes such as 15, whose includes were already
            // expanded at load time, do nothing.
            switch (inx.getCommand()) {
              case 1 :
                applyLocale(inx);
                break;
              case 2 :
              case 3 :
              case 4 :
              case 5 :
                executeSetValue(inx);
                break;
              case 6 :
                executeModelAction(inx);
                break;
              case 7 :
                executeNoOp(inx);
                break;
              case 8 :
                executeModelCall(inx);
                break;
              case 9 :
                executeRowOperation(inx);
                break;
              case 10 :
                executeRowOperation(inx);
                break;
            case 11 :
              executeRowSelect(inx);
              break;
              case 12 :
              executeRowRange(inx);
              break;
              case 13 :
                executeVerifyValue(inx);
                break;
              case 14 :
                executeOpenForm(inx);
                break;
              case 17 :
                executeSetVariable(inx);
                break;
            }
          } catch (ValueMismatchException ex) {
            skipFile=true;
            error=true;
            if (frame!=null) {
              //Möglichkeiten: ABORT, IGNORE
              if (DialogUtil.showOption(frame,"inside.frame.title","inside.play.verifyerror",new Object[] { inx.getTaxModelPath(),ex.getExpectedValue(),ex.getActualValue()},0,2)==2){
                stop=true;
              }else{
                skipFile=true;
              }
            }
          }catch(Exception ex){
            error=true;
            // Fehlermeldung mit Kontextangaben erzeugen
            s=buildTraceMessage(scriptName,i)+"\r\n";
            s=s+ex.toString()+"\r\n";
            StackTraceElement[] els=ex.getStackTrace();
            for(int idx=0;idx<els.length;idx++){
              s=s+els[idx]+"\r\n";
            }

            // Möglichkeiten: ABORT, IGNORE
            if (frame!=null && DialogUtil.showOption(frame,"inside.frame.title","inside.play.error",new Object[]{inx.toString(),s},0,2)==2){
              stop=true;
            }else{
              skipFile=true; // Nächste Datei, bei Test-Suiten
            }
          } finally {
            // Every failed command, whether mismatch or other error, also logs the include trace
            // and the current variables.
            if (error){
              LOG.error("Aufrufhierarchie des Testskripts:\r\n"+buildTraceMessage(scriptName,i));
              LOG.error(describeVariables());
            }
          }
        }
      }
    }

    LOG.info("Playing stopped");
    if (frame!=null) {
      DialogUtil.showMessage(frame,"inside.frame.title","inside.play.finished");
    }

    getCaptureAction().setEnabled(true);
    getStopAction().setEnabled(false);
    getVerifyAction().setEnabled(false);
    getPlayAction().setEnabled(true);
  }

  /**
   * Writes one name = value line per variable in HashMap order and casts each value to String, so
   * every stored value must be a String.
   */
  private String describeVariables(){
    String result="Variablenwerte:\r\n";
    for(Iterator it=variables.keySet().iterator();it.hasNext();){
      String name=(String)it.next();
      String value=(String)variables.get(name);
      result=result+name+" = "+value+"\r\n";
    }
    return result;
  }

  /**
   * Stellt aus einem Skript-Index die hierarchische Ausführungs-Trace zusammen
   *
   * @param defaultFile  Der Standard-Skriptname als String
   * @param i  Der Skript-Index als Integer
   * @return  Ein formatierter Trace als String
   */
  private String buildTraceMessage(String defaultFile, int i) {
    // Walks backwards from entry i and adds a caller line whenever it meets a command whose
    // include depth is lower than the last one reported. Example: entry 0 at depth 0 includes a
    // file, entry 1 at depth 1 includes another, entry 2 at depth 2 fails; the trace lists entry
    // 2, then Called by entry 1, then Called by entry 0.
    String currentFile=scriptFile==null?"Actual Script":scriptFile.getAbsolutePath();
    String s = "";
    JstInsideScriptCommand loc= (JstInsideScriptCommand)commands.get(i);
    // A command's own file path wins; otherwise scriptName is used, and failing that the top
    // script path or the text Actual Script.
    String file=defaultFile==null?currentFile:defaultFile;
    file=loc.getScriptFilePath()==null?file:loc.getScriptFilePath();
    int count=loc.getIncludeRecursion();
    // A command without a stored row number reports its list position counted from 1.
    int row=loc.getScriptRowNo()==0?i+1:loc.getScriptRowNo();
    s="Line "+row+": "+file+LINE_SEPARATOR;
    i--;

    for( ;i>=0;i--){
      // Comment strings have no depth and are skipped.
      if ((commands.get(i) instanceof JstInsideScriptCommand)==false) {
        continue;
      }
      loc= (JstInsideScriptCommand)commands.get(i);
      file=defaultFile==null?currentFile:defaultFile;
      file=loc.getScriptFilePath()==null?file:loc.getScriptFilePath();
      int c=loc.getIncludeRecursion();
      row=loc.getScriptRowNo()==0?i+1:loc.getScriptRowNo();
      // Only a strictly lower depth is reported, so commands from the same file or from deeper
      // sibling includes between them are ignored.
      if (c<count) {
        s=s+"Called by Line "+row+": "+file+LINE_SEPARATOR;
        count=c;
      }
    }

    new Throwable().getStackTrace();

    return s;
  }

  private void releaseMemory(){
    // Clears the main window's cache and flushes the models between two garbage collection
    // requests; applyLocale runs this after each locale switch.
    System.gc();
    AppContext.get().clearCache(AppContext.get().getMainWindow());
    AppContext.get().getModels().flush();
    System.gc();
  }

  /**
   * Wendet eine Locale an
   *
   * @param inx  Das Script-Kommando
   * @exception  Ausnahme bei Fehlschlag der Operation
   */
  private void applyLocale(JstInsideScriptCommand inx) throws Exception {
    // Resets the application context first, then sets the same locale as JVM default, on the
    // framework and on the locale handler; a recorded session start of kind 1 replays through
    // here.
    AppContext.get().reset();
    Locale.setDefault(inx.getLocale());
    Framework.getInstance().setLocale(inx.getLocale());
    AppContext.get().getLocaleHandler().setLocale(inx.getLocale());
    releaseMemory();
  }

  /**
   * Wandelt ein Datum in die Form jjjj-MM-tt mit 0-basiertem Monat um
   *
   * @param dateValue  Das Datum als String
   * @exception  Ausnahme bei falschem Datumsformat
   * @return  Das umgewandelte Datum
   */
  private String normalizeDate(String dateValue) throws Exception {
    // Text in dd.MM.yyyy form is first rearranged to yyyy-MM-dd; then the middle part is lowered
    // by one and padded, so a month part of 04 becomes 03, 10 becomes 09 and 1 becomes 00.
    if (dateValue.matches("\\d{2}[.]\\d{2}[.]\\d{4}")){
      dateValue= new StringBuffer()
         .append(dateValue.substring(6,10))
         .append("-")
         .append(dateValue.substring(3,5))
         .append("-")
         .append(dateValue.substring(0,2))
         .toString();
    }
    // Text without two hyphens, such as a dotted date in another layout, is rejected.
    int iStart=dateValue.indexOf("-");
    if (iStart<0){
      throw new Exception("Falsches Datumsformat");
    }
    int iEnd=dateValue.indexOf("-",iStart+1);
    if (iEnd<0){
      throw new Exception("Falsches Datumsformat");
    }
    try{
      int monthNo=Integer.parseInt(dateValue.substring(iStart+1,iEnd));
      //der Monat wird intern 0-basiert gespeichert
      monthNo=monthNo-1;
      // Prefixing 00 and keeping the last two characters pads single digits: month 3 gives 003 and
      // then 03.
      String sMonthNo="00"+ (new Integer(monthNo)).toString();
      sMonthNo=sMonthNo.substring(sMonthNo.length()-2);
      return dateValue.substring(0,iStart)+"-"+sMonthNo+"-"+dateValue.substring(iEnd+1,dateValue.length());
    }catch (NumberFormatException nfex){
      throw new Exception("Falsches Datumsformat");
    }
  }

  /**
   * Setzt einen Wert
   *
   * @param inx  Das Script-Kommando
   * @exception  Ausnahme bei Fehlschlag der Operation
   */
  private void executeSetValue(JstInsideScriptCommand inx) throws Exception {
    // A value equal to a variable name is replaced by that variable's value before conversion.
    Object javaValue=inx.getValue();
    if (variables.containsKey(javaValue)) {//Prüfen, ob Wert aus Variable
      javaValue=variables.get(javaValue);
    }
    try {
      // The path must resolve to a CellStyle; a failed lookup, cast or conversion is logged, sets
      // exitCode to 1 and is rethrown to play.
      CellStyle targetCell=(CellStyle)AppContext.get().getModels().find(inx.getTaxModelPath());
      // The datatype chooses how the text is converted: null or empty gives null for types 1 to 4,
      // type 1 also passes through normalizeDate, type 3 is parsed as Double and type 4 as
      // Boolean, which is true only for true in any case; other types keep the value unchanged.
      switch (targetCell.getDatatype()) {
        case 2:
          javaValue= javaValue==null || javaValue.equals("")?(String)null:(String)javaValue;
          break;
        case 1 :
          javaValue= javaValue==null || javaValue.equals("")?(String)null:(String)javaValue;
          javaValue=javaValue==null?null:normalizeDate((String)javaValue);
          break;

        case 3 :
          javaValue= javaValue==null || javaValue.equals("")?(Double)null:new Double((String)javaValue);
          break;
            case 4 :
              javaValue= javaValue==null || javaValue.equals("")?(Boolean)null:new java.lang.Boolean((String)javaValue);
              break;
        default :
      }
      // Code 2 calls setValue with true, code 3 with false, code 4 sets the raw value and code 5
      // uses the one-argument setValue.
      if (inx.getCommand() == 2
          || inx.getCommand() == 3) {
        if (inx.getCommand() == 2) {
          targetCell.setValue(javaValue, true);
        }
        else {
          targetCell.setValue(javaValue, false);
        }
      }else if (inx.getCommand()==4){
        targetCell.setRawValue(javaValue);
      }else {
        targetCell.setValue(javaValue);
      }
    }catch (Exception ex) {
      LOG.error("Operation "+inx+" ist nicht durchführbar.",ex);
      exitCode=1;
      throw ex;
    }
  }

  /**
   * führt eine Modelaktion aus
   *
   * @param inx  Das Script-Kommando
   * @exception  Ausnahme bei Fehlschlag der Operation
   */
  private void executeModelAction(JstInsideScriptCommand inx) throws Exception {
    try {
      // Clears the value of the cell found at the path; a failure sets exitCode to 1 and is
      // rethrown.
      CellStyle actionCell=(CellStyle)AppContext.get().getModels().find(inx.getTaxModelPath());
      actionCell.clearValue();
    }catch (Exception ex) {
      LOG.error("Operation "+inx+" ist nicht durchführbar.",ex);
      exitCode=1;
      throw ex;
    }
  }

  /**
   * Keine Operation
   *
   * @param inx  Das Script-Kommando
   * @exception  Ausnahme bei Fehlschlag der Operation
   */
  private void executeNoOp(JstInsideScriptCommand inx) throws Exception {
  }

  /**
   * führt einen Modellaufruf aus
   *
   * @param inx  Das Script-Kommando
   * @exception  Ausnahme bei Fehlschlag der Operation
   */
  private void executeModelCall(JstInsideScriptCommand inx) throws Exception {
    try {
      // Like the row and form commands, a failure here is logged and rethrown without changing
      // exitCode.
      CellStyle targetCell=(CellStyle)AppContext.get().getModels().find(inx.getTaxModelPath());
      targetCell.executeAction();
    }catch (Exception ex) {
      LOG.error("Operation "+inx+" ist nicht durchführbar.",ex);
      throw ex;
    }
  }

  /**
   * führt Zeilenoperationen aus
   *
   * @param inx  Das Script-Kommando
   * @exception  Ausnahme bei Fehlschlag der Operation
   */
  private void executeRowOperation(JstInsideScriptCommand inx) throws Exception {
    try {
      // Code 10 deletes a row without a position, and any other code that reaches here (9 in play)
      // clicks the row at the recorded position.
      CellLayout targetCell=(CellLayout)AppContext.get().getModels().find(inx.getTaxModelPath());

      if(inx.getCommand()==10 ){
        targetCell.deleteRow();
      }else{
        targetCell.clickRow(inx.getRowPos());
      }

    }catch (Exception ex) {
      LOG.error("Operation "+inx+" ist nicht durchführbar.",ex);
      throw ex;
    }
  }

  /**
   * führt Zeilenoperationen aus
   *
   * @param inx  Das Script-Kommando
   * @exception  Ausnahme bei Fehlschlag der Operation
   */
  private void executeRowSelect(JstInsideScriptCommand inx) throws Exception {
    try {
      // The path must resolve to a CellLayout; the recorded position is selected.
      CellLayout targetCell=(CellLayout)AppContext.get().getModels().find(inx.getTaxModelPath());
      targetCell.selectRow(inx.getRowPos());
    }catch (Exception ex) {
      LOG.error("Operation "+inx+" ist nicht durchführbar.",ex);
      throw ex;
    }
  }

  /**
   * führt Zeilenoperationen aus
   *
   * @param inx  Das Script-Kommando
   * @exception  Ausnahme bei Fehlschlag der Operation
   */
  private void executeRowRange(JstInsideScriptCommand inx) throws Exception {
    try {
      CellLayout targetCell=(CellLayout)AppContext.get().getModels().find(inx.getTaxModelPath());
      // Moves the rows from start to end to the target position recorded from a range RowEvent.
      targetCell.moveRows(inx.getRowStart(),inx.getRowEnd(),inx.getRowTo());
    }catch (Exception ex) {
      LOG.error("Operation "+inx+" ist nicht durchführbar.",ex);
      throw ex;
    }
  }

  /**
   * prüft einen Wert
   *
   * @param inx  Das Script-Kommando
   * @exception  Ausnahme bei Fehlschlag der Operation
   */
  private void executeVerifyValue(JstInsideScriptCommand inx) throws Exception {
    // targetValName keeps the variable name only so that it can be shown in the mismatch message.
    Object javaValue=inx.getValue();
    String targetValName=null;
    if (variables.containsKey(javaValue)) {
      targetValName=(String)javaValue;
      javaValue= variables.get(targetValName);
    }

    // The lookup sits outside the try, so a failed lookup or cast reaches play as an ordinary
    // error and not as a mismatch.
    CellStyle targetCell=(CellStyle) AppContext.get().getModels().find(inx.getTaxModelPath());
    boolean ok=false;

    try{
      // Conversion follows executeSetValue, except that empty text is not turned into null and a
      // type 1 date is parsed after normalizeDate and formatted back to dd.MM.yyyy so it can be
      // compared as text.
      switch (targetCell.getDatatype()) {
        case 2:
          javaValue= javaValue==null?(String)null:(String)javaValue;
          break;

        case 1 :
          javaValue= javaValue==null?(String)null:(String)javaValue;
          javaValue=javaValue==null?null:normalizeDate((String)javaValue);

          javaValue= javaValue== null?null:DateValue.parse((String)javaValue).getTime();
          javaValue = javaValue==null?null:new SimpleDateFormat("dd.MM.yyyy").format(javaValue);
          break;

        case 3 :
            javaValue= javaValue==null?(Double)null:new Double((String)javaValue);
          break;

        case 4 :
          javaValue= javaValue==null?(Boolean)null:new Boolean((String)javaValue);
          break;
      }

      // Two nulls match and an expected null against a filled cell fails; a DateCellStyle value is
      // formatted as dd.MM.yyyy and compared as text, while other cells use equals, so a Double
      // only matches a Double cell value.
      if (javaValue == null && targetCell.getObjectValue() == null) {
         ok = true;
      } else if (javaValue != null) {
        if (targetCell instanceof DateCellStyle) {
           ok = javaValue.equals(
              new SimpleDateFormat("dd.MM.yyyy").format(targetCell.getObjectValue()));
        } else {
           ok = javaValue.equals(targetCell.getObjectValue());
        }
      }
    }catch (Exception ex) {
      // Any conversion or comparison error counts as a mismatch.
      ok=false;
    }
    if (ok==false){
      String message=null;
      try{
        message="Wert von "+inx.getTaxModelPath()+" ist "+ targetCell.getObjectValue()+" erwartet wurde jedoch "+ javaValue+(targetValName==null?"":"("+targetValName+")");
        LOG.error(message);
        exitCode=1;
      }catch(NullPointerException nex){
      }
      throw new ValueMismatchException(message, targetCell.getObjectValue(), javaValue);
    }
  }

  /**
   * Öffnet ein Formular
   *
   * @param inx  Der Scriptkommando
   * @exception  Ausnahme bei Fehlschlag der Operation
   */
  private void executeOpenForm(JstInsideScriptCommand inx) throws Exception {
    try {
      // The path is the name:item:section text built from a FormOpenEvent during recording.
      String fullPaneName=inx.getFormPath();
      AppContext.get().openForm(fullPaneName);
    }catch (Exception ex) {
      LOG.error("Operation "+inx+" ist nicht durchführbar.",ex);
      throw ex;
    }
  }

  /**
   * Setzt eine Variable
   *
   * @param inx  Der Scriptkommando
   * @exception  Ausnahme bei Fehlschlag der Operation
   */
  private void executeSetVariable(JstInsideScriptCommand inx) throws Exception {
    // A name without text fails the command; otherwise the value is stored, replacing any earlier
    // value of that name until the variables are next reset.
    if (StringTools.hasText(inx.getVarName())){
      variables.put(inx.getVarName(),inx.getValue());
    }else{
      Exception ex=new Exception("Name of Variable undefined");
      LOG.error("Operation "+inx+" ist nicht durchführbar.",ex);
      throw ex;
    }
  }


  /**
   * Empfängt einen Event für die Aufzeichnung der Ablaufskript-Aktionen
   *
   * @param e Das Eventobjekt
   */
  public void eventReceived(FrameworkEvent e) {
    // Builds at most one command per event; unmatched cases, such as a SessionEvent of another
    // kind or an unknown RowEvent kind, leave command null so nothing is recorded.
    String strAction = null;
    String taxModel = null;
    String strValue = null;
    String path = null;
    Object[] args = null;
    JstInsideScriptCommand command = null;
    if (e instanceof SessionEvent) {
      SessionEvent se = (SessionEvent) e;
      // Kind 1 records code 1 with the current locale; kind 2 records code 7, which playback runs
      // as executeNoOp.
      if (se.getKind() == 1) {
        command=new JstInsideScriptCommand(1);
        command.setLocale(AppContext.get().getLocaleHandler().getLocale());
      }
      else if (se.getKind() == 2) {
        command=new JstInsideScriptCommand(7);
      }
    }
    else if (e instanceof ValueEvent) {
      ValueEvent ve = (ValueEvent) e;
      // The two flags select a code from 2 to 5, and executeSetValue replays these as setValue
      // with true (2), setValue with false (3), setRawValue (4) or one-argument setValue (5).
      if (ve.isVerify()==true){
        if (ve.isFlagged()==true){
          command=new JstInsideScriptCommand(3);
        }else{
          command=new JstInsideScriptCommand(5);
        }
      }else{
        if (ve.isFlagged()==true){
          command=new JstInsideScriptCommand(2);
        }else{
          command=new JstInsideScriptCommand(4);
        }
      }
      command.setTaxModelPath(ve.getModelPath());
      // Empty text is stored as null; other values are stored as text with escaped newlines, so
      // each command stays on one script line.
      if (ve.getValue()==null || ve.getValue().toString().length()==0){
        command.setValue(null);
      }else{
        command.setValue(escapeNewlines(ve.getValue().toString()));
      }
    }
    else if (e instanceof ModelActionEvent) {
      ModelActionEvent me = (ModelActionEvent) e;
      command=new JstInsideScriptCommand(6);
        command.setTaxModelPath(me.getModelPath());
    }
    else if (e instanceof ModelCallEvent)
    {
      ModelCallEvent me = (ModelCallEvent) e;
      command=new JstInsideScriptCommand(8);
      command.setTaxModelPath((me.getModelPath()));
    }
    else if (e instanceof RowEvent)
    {
      RowEvent re = (RowEvent) e;
      // Row event kinds 1, 2, 3 and 4 map to codes 9, 11, 12 and 10; any other kind records
      // nothing.
      switch (re.getKind()) {
      case 1 :
        command=new JstInsideScriptCommand(9);
        command.setTaxModelPath((re.getModelPath()));
        command.setRowPos(re.getRowPos());
        break;
      case 2 :
        command=new JstInsideScriptCommand(11);
        command.setTaxModelPath(re.getModelPath());
        command.setRowPos(re.getRowPos());
        break;
      case 3 :
        command=new JstInsideScriptCommand(12);
        command.setTaxModelPath(re.getModelPath());
        command.setRowStart(re.getRowPos());
        command.setRowEnd(re.getRowEnd());
        command.setRowTo(re.getRowTo());
        break;
      case 4 :
        command=new JstInsideScriptCommand(10);
        command.setTaxModelPath(re.getModelPath());
        break;
      }
    }
    else if (e instanceof FormOpenEvent)
    {
      FormOpenEvent fe = (FormOpenEvent) e;
      command=new JstInsideScriptCommand(14);
      // Joined with colons; playback passes this text unchanged to openForm.
      command.setFormPath(fe.getFormName()+":"+fe.getFormItem()+":"+fe.getFormSection());
    }
    if (command!=null){
      // The row number is the position the command will take, counted from 1, which traces show
      // for recorded commands.
      command.setScriptRowNo(commands.size()+1);
      // Commands whose model path contains |999| are dropped before they reach the list or the
      // listeners.
      if(command.getTaxModelPath()!=null && command.getTaxModelPath().contains("|999|")==true){
        return;
      }
      commands.add(command);
      firePropertyChange(new PropertyChangeEvent(this, ADD_COMMAND_EVENT, null, command));
    }
  }

  /**
   * Ersetzt Newlines in einem String durch Escapezeichen
   */
  private String escapeNewlines(String value){
    // Newlines durch Escape-Zeichen ersetzen
    value=value.replaceAll(LINE_SEPARATOR,"\\\\r\\\\n");
    // \r\n is replaced first, so a CRLF pair becomes one escaped \r\n and is not escaped again; a
    // remaining lone \n becomes escaped \n, and a lone \r is kept.
    value=value.replaceAll("\n","\\\\n");
    return value;
  }

  /**
   * Liefert eine Action für Capture
   *
   * @return  Die Action
   */
  public JfwAction getCaptureAction() {
    // Each action is created once on first request, so enabled flags set by capture, stop and play
    // apply to the one instance every caller holds.
    if (captureAction == null) {
      captureAction = new JfwAction("inside.recorder.capture.text", "inside.recorder.capture.tooltip") {
        @Override
        public void performAction(ActionEvent ev) {
          captureTaxModelEvents();
        }
      };
    }
    return captureAction;
  }

  /**
   *  Liefert eine Action für Stop.
   *
   * @return  Die Action
   */
  public JfwAction getStopAction() {
    if (stopAction == null) {
      stopAction = new JfwAction("inside.recorder.stop.text", "inside.recorder.stop.tooltip") {
        @Override
        public void performAction(ActionEvent ev) {
          // Acts only while the capture action is disabled, which is the case during recording and
          // playback.
          if (getCaptureAction().isEnabled()==false){
            stopCapture();
          }
        }
      };
      // Starts disabled because nothing is running yet.
      stopAction.setEnabled(false);
    }
    return stopAction;
  }

  /**
   *  Liefert eine Action für Verify.
   *
   * @return  Die Action
   */
  public JfwAction getVerifyAction() {
    if (verifyAction == null) {
      verifyAction = new JfwAction("inside.recorder.verify.text", "inside.recorder.verify.tooltip") {
        @Override
        public void performAction(ActionEvent event) {
          // Asks for an expected value; a result of 1 appends a verify command (code 13) for the
          // active panel's path, numbered like recorded commands.
          JstInsideVerifyDialog inputDialog = new JstInsideVerifyDialog(frame);
          inputDialog.pack();
          inputDialog.setLocationRelativeTo(frame);
          if (1 == inputDialog.showDialog()) {
              JstInsideScriptCommand command = new JstInsideScriptCommand(13);
              command.setTaxModelPath(AppContext.get().getPanels().getActive().getPath());
              command.setValue(inputDialog.getStringValue());
              command.setScriptRowNo(commands.size()+1);
              commands.add(command);
              // The event source here is the anonymous action, not the recorder.
              JstInsideRecorder.this.firePropertyChange(new PropertyChangeEvent(this, ADD_COMMAND_EVENT, null, command));
          }
        }
      };
      // Enabled only while capturing.
      verifyAction.setEnabled(false);
    }
    return verifyAction;
  }

  /**
   * Liefert eine Action für Play
   *
   * @return  Die Action
   */
  public JfwAction getPlayAction() {
    if (playAction == null) {
      playAction = new JfwAction("inside.recorder.play.text", "inside.recorder.play.tooltip") {
        @Override
        public void performAction(ActionEvent ev) {
          play();
        }
      };
      playAction.setEnabled(true);

    }
    return playAction;
  }

  /**
   * Speichert das aktuelle Script
   *
   * @param file  Die Zieldatei, ein File
   * @exception IOException bei einem Schreibfehler
   */
  public void save(File file) throws IOException {
    // Writes the title and version headers, then each entry on its own line: commands through
    // toString and comment strings unchanged; commands whose isIncluded is true are left out. The
    // platform default encoding is used.
    FileOutputStream os= new FileOutputStream(file);
    OutputStreamWriter ow= new OutputStreamWriter(os);
    BufferedWriter w= new BufferedWriter(ow);
    Iterator iterator= commands.iterator();
    w.write(JstInsideScriptCommand.getTitleHeader());
    w.newLine();
    w.write(JstInsideScriptCommand.getVersionHeader());
    w.newLine();
    try {
      while (iterator.hasNext()) {
        Object value=iterator.next();
        if (value instanceof JstInsideScriptCommand){
          JstInsideScriptCommand command = (JstInsideScriptCommand)value;
          if (command.isIncluded()==false){
              w.write(command.toString());
              w.newLine();
          }
        }else{
          w.write((String)value);
          w.newLine();
        }
      }
      // scriptFile changes only after every entry has been written.
      scriptFile=file;
    }
    catch (IOException ex) {
      LOG.error("Fehler beim Speichern des Skripts", ex);
      throw ex;
    }
    finally {
      // Each close is tried on its own and its failure ignored, so one failing close does not skip
      // the others or hide the original exception.
      try {
        w.close();
      }catch (IOException ex1) {
      }
      try {
        ow.close();
      }catch (IOException ex1) {
      }
      try {
        os.close();
      }catch (IOException ex1) {
      }
    }
  }

  /**
   * Lädt das Script
   *
   * @param file  Die Quelldatei, ein File
   * @exception IOException bei einem Lese- oder Formatfehler
   */
  public void load(JfwFile file) throws IOException {
    // Only the top-level file becomes scriptFile.
    if (includeDepth==0){
      scriptFile=file;
    }
    // metaFile marks a suite, in which every line that is not blank or a comment must be an
    // include.
    boolean metaFile=file.getName().toLowerCase().endsWith(SUITE_FILE_NAME);
    FileInputStream is= new FileInputStream(file);
    // Relative include paths are resolved against this directory.
    String parentPath=new File(file.getCanonicalPath()).getParentFile().getCanonicalPath();
    String filePath=file.getCanonicalPath();
    // Added before reading and removed in finally, so loadingFiles holds only the current include
    // chain.
    loadingFiles.add(filePath);
    InputStreamReader ir= new InputStreamReader(is);
    BufferedReader reader= new BufferedReader(ir);
    String line;
    String commandData="";
    int lineNo=0;
    try {
      while ((line= reader.readLine()) != null) {
        lineNo++;
        JstInsideScriptCommand command;
        if (lineNo==1) {
          if (line.equals(JstInsideScriptCommand.getTitleHeader())==false) {
            LOG.error("Fehler beim Laden des Skripts: Titelzeile fehlt oder ist fehlerhaft.");
            throw new IOException("Dateiformatfehler: Titelzeile fehlt oder ist fehlerhaft");
          }
        }else if (lineNo==2) {
          if (line.equals(JstInsideScriptCommand.getVersionHeader())==false) {
            LOG.error("Fehler beim Laden des Skripts: Versions-Header fehlt oder ist fehlerhaft.");
            throw new IOException("Dateiformatfehler: Versions-Header fehlt oder ist fehlerhaft");
          }
        }
        else {
          commandData=line.trim();
          // Blank and comment lines starting with #, // or ! are kept as text only at depth 0, so
          // comments from included files are not saved back, but listeners are told about every
          // one.
          if (commandData.length()==0 || commandData.startsWith("#") || commandData.startsWith("//") ||commandData.startsWith("!") ) {
            if (includeDepth==0){
              commands.add(commandData);
            }
            firePropertyChange(new PropertyChangeEvent(this, ADD_COMMAND_EVENT, null, commandData));
          }else{
            // Included commands carry their canonical file path, line number and depth; top-level
            // commands get a null path, which playback and traces treat as the top script.
            command=new JstInsideScriptCommand(commandData,includeDepth>0?filePath:null,lineNo,includeDepth);
            // The include command is added before the included file's commands, so the list stays
            // in execution order.
            commands.add(command);
            firePropertyChange(new PropertyChangeEvent(this, ADD_COMMAND_EVENT, null, command));
            if (command.getCommand()!=15) {
              if (metaFile==true){
                throw new IOException("Eine Suite darf nur Include-Kommandos enthalten.");
              }
              continue;
            } else{
              FileInputStream fis=null;
              Object includedFile=null;
              // Only a suite may include a suite; otherwise a relative include path is made
              // absolute against parentPath.
              if (metaFile==false && command.getIncludeFilePath().toLowerCase().endsWith(SUITE_FILE_NAME)){
                throw new IOException("Die Datei\n"+filePath+"\nfügt die Test-Suite\n"+command.getIncludeFilePath()+"\nein, ist selber aber keine Test-Suite.\nNur eine Test-Suite kann eine andere Test-Suite beinhalten.");
              }else{
                includedFile=new JfwFile(command.getIncludeFilePath());
                if (((File)includedFile).isAbsolute()==false){ //Wenn nötig Pfad substituieren
                  includedFile=new JfwFile(parentPath+JfwFile.separator+((File)includedFile).getPath());
                }
              }
              // Example: a.csv includes b.csv, which includes a.csv; when b.csv reaches that
              // include, a.csv is still in loadingFiles and loading fails.
              if (loadingFiles.contains(((File)includedFile).getCanonicalPath())){
                throw new IOException("Die Datei\n"+file.getCanonicalPath()+"\nfügt rekursiv die bereits zuvor einmal eingefügte Datei\n"+((File)includedFile).getCanonicalPath()+"\nein. Dies führte zu einer Endlosschleife.");
              }
              // Raised here and lowered in the included load's finally, so after the recursive
              // call returns the depth is back at this file's level.
              includeDepth++;
              load((JfwFile)includedFile);
            }//else include
          }//else !(#/!)
        }//else first line
      }//while
      if (lineNo<3) {
        LOG.error("Datei ist leer");
        throw new IOException("Datei ist leer");
      }
    }
    catch (InstantiationException ex) {
      // The parsing constructor may throw InstantiationException, which is reported to callers as
      // an IOException format error.
      LOG.error("Fehler beim Laden des Skripts " + file.getPath(), ex);
      throw new IOException("Dateiformatfehler");
    }
    catch (IOException ex) {
      LOG.error("Fehler beim Laden des Skripts " + file.getPath(), ex);
      throw ex;
    }
    finally {
      // Runs on success and on failure, so a failed include leaves no stale path behind and the
      // depth is restored.
      loadingFiles.remove(filePath);
      // die oberste Ebene bleibt bei 0
      if (includeDepth>0){
        includeDepth--;
      }

      try {
        // Closing the reader also closes the wrapped reader and file stream.
        reader.close();
      }catch (IOException ex1) {
      }
    }
  }

  /**
   * Lädt die Suite
   *
   * @param filepath  Der Dateipfad, ein String
   * @exception IOException bei einem Lese- oder Formatfehler
   */
  private void loadSuite(String filepath) throws IOException {
    FileInputStream is=null;
    try {
      // The script is cleared before the name check, so a rejected path still leaves an empty
      // script.
      resetScript();
      if (filepath.toLowerCase().endsWith(SUITE_FILE_NAME)==false){
        IOException ex=new IOException("Diese Datei ist keine JastInside-Testsuite.");
        LOG.error(filepath + " ist keine JastInside-Testsuite",ex);
        throw ex;
      }
      load(new JfwFile(filepath));
    }catch (IOException ex) {
      throw ex;
    }finally{
    }
  }

  @SuppressWarnings("unchecked")
  private int compareValues(Object o1, Object o2) {
    if ((o1 instanceof Comparable)) {
      if ((o2 instanceof Comparable)) {
        return ( (Comparable) o1).compareTo( (Comparable) o2);
      }
      else {
        return 1;
      }
    }
    else if ((o2 instanceof Comparable)) {
      return -1;
    }
    else {
      return 0;
    }
  }

  /**
   * Ergänzt den übergebenen Listener.
   *
   * @param listener   Der hinzuzufügende Listener
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    // Null and already registered listeners are ignored, so each listener is notified at most once
    // per event.
    if (listener == null || propertyChangeListeners.contains(listener)) {
      return;
    }
    propertyChangeListeners.add(listener);
  }

  /**
   * Entfernt den übergebenen Listener.
   *
   * @param listener  Der zu entfernende Listener
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    // An unknown or null listener leaves the list unchanged.
    propertyChangeListeners.remove(listener);
  }

  /**
   * Iterates over an array copy, so a listener may add or remove listeners while handling the
   * event without affecting this loop.
   */
  private void firePropertyChange(PropertyChangeEvent event) {
    // Event für alle registrierten Listener auslösen, in umgekehrter
    // Registrationsreihenfolge.
    Object[] list= propertyChangeListeners.toArray();
    for (int i= list.length - 1; i >= 0; i--) {
      ((PropertyChangeListener)list[i]).propertyChange(event);
    }
  }

}

/*
 * Drives navigation between the dialogs and pages of a multi-page declaration. A lookup table maps
 * each dialog class name or page key (a code plus an index, such as "HA1") to up to four Targets,
 * one per way a dialog can close. dispatchResult looks up the closing dialog and hands the chosen
 * Target to navigate. navigate acts on the Target's mode: it sets the current page, opens a form
 * document, opens a dialog for a table row, or builds a dialog class by reflection. The static
 * currentTarget and returnTarget carry state between calls, and the save and print questions set
 * discardChosen, which saveAndReturn later uses to decide whether to save.
 */
package ch.talterio.jastine.pub.gr.jur;

import ch.talterio.actions.BackAction;
import ch.talterio.actions.ForwardAction;
import ch.talterio.actions.StartDialogAction;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.elements.ElementList;
import ch.talterio.jastine.elements.FormElement;
import ch.talterio.jastine.elements.TableRow;
import ch.talterio.jastine.navigation.Target;
import ch.talterio.jastine.navigation.TransitionHandler;
import ch.talterio.jastine.K.Document;
import ch.talterio.jastine.K.Form;
import ch.talterio.jastine.K.FormDialog;
import ch.talterio.jastine.K.TableDialog;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jastine.gui.MainWindow;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The chain of class instances is defined here.
 *
 */
public class Workflow implements TransitionHandler
{
  /**
   * Written to only when createDialog fails to build a dialog.
   */
  static final Logger logger = Logger.getLogger("jastine.pub.gr.jur.Workflow");

  /**
   * Stored and returned by setStep and getStep.
   */
  public int step;

  /**
   * Shared by all instances; dispatchResult raises it on entry, prints it, and lowers it after
   * navigating.
   */
  private static int recursionDepth=0;

  /**
   * A Target carrying this code is resolved by navigate through currentCode(), so one Target
   * reaches whichever variant the presets select; with MDT_NArt 13, Target(1, "HA", 2) becomes
   * page "HC", 2.
   */
  public static final String startCode = "HA";

  /**
   * Class name of the first dialog to display.
   */
  private static final String startPanelClass = "ch.talterio.jastine.pub.gr.jur.GRJStartPanelImpl";

  /**
   * Class name of the final panel to display.
   */
  private static final String finishPanelClass = "ch.talterio.jastine.pub.gr.jur.F.I";

  /**
   * Mode-0 Targets holding this constant go to showTableDialog instead of openClass; navigate and
   * onTargetChanged compare it with ==, so the Target must carry this same string object.
   */
  public static final String resultDialogClass = "ch.talterio.jastine.K.TableDialog";

  /**
   * classNameForCode maps this number to listDialogClass.
   */
  public static final int startPanelCode = 9;

  /**
   * Class name of dialog and its symbolic code.
   */
  private static final String listDialogClass = "ch.talterio.jastine.pub.gr.jur.F.K";
  /**
   * classNameForCode maps this number to otherDialogClass.
   */
  public static final int listDialogCode = 10;

  /**
   * Its transitions entry routes only an OK result, to pageClass.
   */
  private static final String otherDialogClass = "ch.talterio.jastine.pub.gr.jur.blankforms.DeclarationTypeDialog";

  /**
   * classNameForCode maps this number to pageClass.
   */
  public static final int finishPanelCode = 13;

  /**
   * Closing this dialog with BACK or CANCEL opens the start panel; FORWARD or OK goes to page 1 of
   * the current variant.
   */
  private static final String pageClass = "ch.talterio.jastine.pub.gr.jur.address.CompanyRegistrationDialog";
  /**
   * classNameForCode maps this number to pageDClass.
   */
  public static final int pageDCode = 14;

  /**
   * Page 1 of every variant goes BACK to this dialog; its own entry has four null Targets, so
   * closing it leads dispatchResult nowhere.
   */
  private static final String pageDClass = "ch.talterio.jastine.pub.gr.jur.address.AddressDialog";

  /**
   * Replaced by newInstance, which discards the old instance and its transitions.
   */
  private static Workflow instance = null;

  /**
   * Raw map from String to Transitions. dispatchResult looks entries up by the dialog's fully
   * qualified class name, so class-keyed entries must use the full name.
   */
  private HashMap transitions = null;

  /**
   * Set true when the user answers yes or OK to a save question; saveAndReturn then saves and
   * resets it, so true means a save is pending.
   */
  private boolean discardChosen = false;
  /**
   * Set by print before re-navigating; read through isPrinting and reset through clearPrinting.
   */
  private boolean printRequested = false;
  /**
   * canFinish and isEditable both return its negation.
   */
  private boolean suspended = false;
  private boolean complete = false;

  /**
   * Static, so it outlives newInstance. onTargetChanged sets it to the page being left, and it is
   * cleared when a non-table dialog class is opened or after a table dialog closes.
   */
  private static Target returnTarget = null;
  /**
   * The last page Target (mode 1) or GE row Target that navigate applied; print re-navigates to
   * it, and showTableDialog takes its form from it.
   */
  private static Target currentTarget = null;

  // Constructor declared private to implement Singleton
  private Workflow()
  {
    // The table must exist before getInstance hands out the object, because dispatchResult reads
    // it directly.
    initTransitions();
  }

  /**
   * Builds a fresh table. Slot order follows dispatchResult: first is BACK, second FORWARD, third
   * CANCEL, fourth OK. The two-argument entries leave CANCEL and OK null, so those results
   * navigate nowhere. Target(0, name) names a dialog class, and Target(1, code, index) names a
   * page.
   */
  public void initTransitions ()
  {
    transitions = new HashMap();
    // Mode-1 Targets with startCode resolve through currentCode() in navigate, so FORWARD here
    // opens page 1 of whichever variant is active.
    transitions.put(pageClass, new Transitions(new Target( 0, startPanelClass),
                                        new Target( 1, startCode, 1),
                                        new Target( 0, startPanelClass),
                                        new Target( 1, startCode, 1)));

    // All four slots are null, so dispatchResult finds an entry but navigates to nothing.
    transitions.put(pageDClass, new Transitions(null, null, null, null));

    // CANCEL goes back to the start panel and OK goes on to pageClass; BACK and FORWARD do
    // nothing.
    transitions.put("DlgStEArtAuswahl", new Transitions(null, null,
        new Target( 0, startPanelClass),
        new Target( 0, pageClass)));

    transitions.put(otherDialogClass, new Transitions(null, null,
        null,
        new Target( 0, pageClass)));

    // startCode + 1 concatenates to "HA1". The HA chain moves one index per BACK or FORWARD: page
    // 1 goes back to the address dialog, and page 4 goes forward to finishPanelClass, which
    // openClass turns into the print path.
    transitions.put(startCode + 1,
        new Transitions( new Target( 0, pageDClass),
        new Target( 1, startCode, 2)));

    transitions.put(startCode + 2,
        new Transitions( new Target( 1, startCode, 1),
        new Target( 1, startCode, 3)));

    transitions.put(startCode + 3,
        new Transitions( new Target( 1, startCode, 2),
        new Target( 1, startCode, 4)));

    transitions.put(startCode + 4,
        new Transitions( new Target( 1, startCode, 3),
        new Target( 0, finishPanelClass)));

    // The HB variant has two pages, the same pattern as HA.
    transitions.put("HB1",
        new Transitions( new Target( 0, pageDClass),
        new Target( 1, "HB", 2)));

    transitions.put("HB2",
        new Transitions( new Target( 1, "HB", 1),
        new Target( 0, finishPanelClass)));

    // The HC variant has four pages; page 4 forward leads to the finish panel.
    transitions.put("HC1",
        new Transitions( new Target( 0, pageDClass),
        new Target( 1, "HC", 2)));

    transitions.put("HC2",
        new Transitions( new Target( 1, "HC", 1),
        new Target( 1, "HC", 3)));

    transitions.put("HC3",
        new Transitions( new Target( 1, "HC", 2),
        new Target( 1, "HC", 4)));

    transitions.put("HC4",
        new Transitions( new Target( 1, "HC", 3),
        new Target( 0, finishPanelClass)));

    // The HD variant has two pages.
    transitions.put("HD1",
        new Transitions( new Target( 0, pageDClass),
        new Target( 1, "HD", 2)));

    transitions.put("HD2",
        new Transitions( new Target( 1, "HD", 1),
        new Target( 0, finishPanelClass)));

    // The HE variant has five pages; HE5 forward leads to the finish panel.
    transitions.put("HE1",
        new Transitions( new Target( 0, pageDClass),
        new Target( 1, "HE", 2)));

    transitions.put("HE2",
        new Transitions( new Target( 1, "HE", 1),
        new Target( 1, "HE", 3)));

    transitions.put("HE3",
        new Transitions( new Target( 1, "HE", 2),
        new Target( 1, "HE", 4)));

    transitions.put("HE4",
        new Transitions( new Target( 1, "HE", 3),
        new Target( 1, "HE", 5)));

    transitions.put("HE5",
        new Transitions( new Target( 1, "HE", 4),
        new Target( 0, finishPanelClass)));

    // Mode -1 has no case in navigate's switch, so both Targets only refresh the status bar.
    transitions.put("DlgDrucken", new Transitions(new Target( -1, startCode, 4), new Target( -1, startCode, 1)));

    // Side pages return to a main page in both directions; WA1 uses startCode, so it lands on page
    // 2 of the active variant.
    transitions.put("WA1", new Transitions(new Target( 1, startCode, 2), new Target( 1, startCode, 2)));
    transitions.put("WA2", new Transitions(new Target( 1, "WA", 1), new Target( 1, startCode, 2)));

    // WC branches off WA2 and returns to WA2 when going forward from WC2.
    transitions.put("WC1", new Transitions(new Target( 1, "WA", 2), new Target( 1, "WC", 2)));
    transitions.put("WC2", new Transitions(new Target( 1, "WC", 1), new Target( 1, "WA", 2)));

    // WE branches off WA1, and WE2 forward returns to WA1.
    transitions.put("WE1", new Transitions(new Target( 1, "WA", 1), new Target( 1, "WE", 2)));
    transitions.put("WE2", new Transitions(new Target( 1, "WE", 1), new Target( 1, "WA", 1)));

    transitions.put("GE1", new Transitions(new Target( 1, startCode, 2), new Target( 1, "GE", 2)));
    transitions.put("GE2", new Transitions(new Target( 1, "GE", 1), new Target( 1, startCode, 2)));

    transitions.put("SA1", new Transitions(new Target( 1, startCode, 3), new Target( 1, "SA", 2)));
    transitions.put("SA2", new Transitions(new Target( 1, "SA", 1), new Target( 1, startCode, 3)));

    // LA sits between KF1 and KF1: BACK from LA1 and FORWARD from LA2 both return there.
    transitions.put("LA1", new Transitions(new Target( 1, "KF", 1), new Target( 1, "LA", 2)));
    transitions.put("LA2", new Transitions(new Target( 1, "LA", 1), new Target( 1, "KF", 1)));
    
    // LB1 returns to LA1 either way; LB rows themselves are opened as form dialogs by navigate's
    // table-row case.
    transitions.put("LB1", new Transitions(new Target( 1, "LA", 1), new Target( 1, "LA", 1)));
    
    transitions.put("GF1", new Transitions(new Target( 1, startCode, 2), new Target( 1, "GF", 2)));
    transitions.put("GF2", new Transitions(new Target( 1, "GF", 1), new Target( 1, startCode, 2))); 
    
    // GG branches off GF2 and returns to GF2.
    transitions.put("GG1", new Transitions(new Target( 1, "GF", 2), new Target( 1, "GG", 2)));
    transitions.put("GG2", new Transitions(new Target( 1, "GG", 1), new Target( 1, "GF", 2)));        
    
    
    transitions.put("KA1", new Transitions(new Target( 1, startCode, 2), new Target( 1, "KA", 2)));
    transitions.put("KA2", new Transitions(new Target( 1, "KA", 1), new Target( 1, startCode, 2)));

    transitions.put("KF1", new Transitions(new Target( 1, startCode, 2), new Target( 1, "KF", 2)));
    transitions.put("KF2", new Transitions(new Target( 1, "KF", 1), new Target( 1, startCode, 2)));

    transitions.put("KE1", new Transitions(new Target( 1, startCode, 2), new Target( 1, "KE", 2)));
    transitions.put("KE2", new Transitions(new Target( 1, "KE", 1), new Target( 1, startCode, 2)));
    
    // These single-page side pages return to page 1 of the active variant in both directions.
    transitions.put("BE1", new Transitions(new Target( 1, startCode, 1), new Target( 1, startCode, 1)));    
    transitions.put("SB1", new Transitions(new Target( 1, startCode, 1), new Target( 1, startCode, 1)));
    transitions.put("VV1", new Transitions(new Target( 1, startCode, 1), new Target( 1, startCode, 1)));    
  }

  /**
   * Returns singleton.
   *
   * @return One and only instance of workflow.
   */
  public static Workflow getInstance()
  {
    // Not synchronized; the first call creates the only instance unless newInstance resets it.
    if (instance == null)
    {
      instance = new Workflow();
    }

    return instance;
  }
  
  /**
   * Rebuilds the instance and its table; the static currentTarget, returnTarget and recursionDepth
   * keep their values.
   */
  public static Workflow newInstance()
  {
    instance = null;
    return getInstance();
  }  

  /**
   * Fires whatever action is registered for ForwardAction, passing a null event.
   */
  public void openOptions()
  {
    ActionRegistry.getAction(ForwardAction.class).
        actionPerformed(null);
  }


  /**
   * Fires whatever action is registered for BackAction, passing a null event.
   */
  public void openHelp()
  {
    ActionRegistry.getAction(BackAction.class).
        actionPerformed(null);
  }

  /**
   * Maps a numeric code to a class name through the switch; codes without a case return null. Go
   * by the returned constant rather than the case's name: 13 yields pageClass, 9 yields
   * listDialogClass, and 2 yields finishPanelClass.
   */
  @Override
  public String classNameForCode(int number)
  {
    String result = null;

    switch (number)
    {
      case finishPanelCode:
        result = pageClass;
        break;

      case 3:
        result = resultDialogClass;
        break;

      case startPanelCode:
        result = listDialogClass;
        break;

      case pageDCode:
        result = pageDClass;
        break;

      case listDialogCode:
        result = otherDialogClass;
        break;

      case 1:
        result = startPanelClass;
        break;

      case 2:
        result = finishPanelClass;
        break;


    }

    return result;
  }


  
  

  /**
   * Applies a Target by its mode. Mode 1 sets the current page, 2 shows a form document, 3 handles
   * a table row, and 0 opens a dialog class; other modes do nothing. A null path resets to page 1
   * of the active variant. Each call that returns normally ends by refreshing the status bar.
   */
  public void navigate(Target path)
  {
    if(path != null)
    {
      if(path.getMode() != -1)
      {
      }
      
      // getCode must not be null here. The resolved code is used for page changes and row lookups,
      // but the form-document case reads path.getCode() unresolved.
      String dialogCode = path.getCode();
      if(path.getCode().equals(Workflow.startCode))
      {
        dialogCode = currentCode();
      }

      switch (path.getMode())
      {
        case 1: // dialog page
        {
          if(path != null)
          {
            currentTarget = path;
            // Pages are addressed by code plus index; with MDT_NArt 15, Target(1, "HA", 3) sets
            // page "HE", 3, and the title is refreshed afterwards to match.
            AppContext.getInstance().setCurrentPage(dialogCode, path.getIndex());
            Start.getInstance().updateTitle();

            String result = "";
            String key = dialogCode + path.getIndex();
          }
        }
        break;

        case 2: // form document
        {
          // Loads the form for the literal code at index 1, then prepares, calculates and
          // refreshes it in that order so the document shows computed values.
          Form form = AppContext.getInstance().getForm(path.getCode(), 1);

          form.prepare();
          form.calculate();
          form.refresh();

          new Document(
              Start.getInstance().getMainFrame(),
              form,
              1.0).
              setVisible(true);

          // Clears returnTarget only when both the current page code and the return target's code
          // equal startCode.
          if(returnTarget != null)
          {
            if(Workflow.startCode.equals(AppContext.getInstance().getCurrentPageCode()))
            {
              if(returnTarget.getCode().equals(Workflow.startCode))
              {
                returnTarget = null;
              }
            }
          }
        }
        break;

        case 3: // table row
        {          
          // Opens a form dialog for the row at path.getIndex() of GF1_TblBeteiligungen; the form
          // key is "GG|" plus the row id, and the dialog code is "GG1". The index must lie inside
          // the table's rows.
          if(dialogCode.equals("GG"))
          {            
            ElementList beteiligungsList = (ElementList)AppContext.getInstance().
                getDataModel().getGroup("StaticElements").getElement("GF1_TblBeteiligungen");
            TableRow beteiligung = (TableRow) beteiligungsList.getRowAt(path.getIndex());
            showDialogFor(AppContext.getInstance().lookupForm("GG|" + beteiligung.getId()), "GG1");            
          }
          else if(dialogCode.equals("GE"))
          {
            // For GE, a row Target behaves like a page change and becomes currentTarget.
            if(path != null)
            {
              currentTarget = path;
              AppContext.getInstance().setCurrentPage(dialogCode, path.getIndex());
              Start.getInstance().updateTitle();              
            }
          }
          else if(dialogCode.equals("LB"))
          {
            // Same scheme as GG, using LA1_TblLiegenschaften rows, the "LB|" key prefix and dialog
            // code "LB1".
            ElementList liegenschaftList = (ElementList)AppContext.getInstance().
                getDataModel().getGroup("StaticElements").getElement("LA1_TblLiegenschaften");
            TableRow liegenschaft = (TableRow) liegenschaftList.getRowAt(path.getIndex());
            showDialogFor(AppContext.getInstance().lookupForm("LB|" + liegenschaft.getId()), "LB1");            
          }

        }
        break;
        
        case 0: // dialog class
        {
          // Table dialogs are shown in place, then returnTarget is cleared; any other class name
          // goes through openClass.
          if(path.getCode() == Workflow.resultDialogClass)
          {
            showTableDialog(path);
            returnTarget = null;
          }
          else
          {
            openClass(path.getCode());
          }
        }
        break;

        default:
          break;
      }
    }
    else
    {
      // Without a Target, falls back to page 1 of the variant chosen by currentCode() and stores
      // it as currentTarget.
      currentTarget = new Target( 1, currentCode(), 1);
      AppContext.getInstance().setCurrentPage(currentTarget.getCode(), currentTarget.getIndex());
    }
    Start.getInstance().updateStatusBar();
  }

  /**
   * Parents the form dialog on the active window. A Frame and a BaseDialog each use their own
   * FormDialog constructor; any other active window, or none, shows nothing.
   */
  private void showDialogFor(FormElement fElement, String dialogCode)
  {
    Window active = 
          KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    if(active instanceof Frame)
    {
      new FormDialog((Frame)active, fElement, Start.getInstance().
            getMainFrame().
            getZoomFactor(),
            dialogCode).setVisible(true);
    }
    else if(active instanceof BaseDialog)
    {
      new FormDialog((BaseDialog)active, fElement, Start.getInstance().
            getMainFrame().
            getZoomFactor(),
            dialogCode).setVisible(true);
    }    
  }
  
  
  /**
   * The finish panel cannot be re-entered for printing, so it is swapped for page 1, which
   * navigate resolves to the active variant. printRequested is set before navigating so that code
   * reacting to the navigation can see it through isPrinting.
   */
  public void print()
  {
    if(currentTarget != null)
    {
      if(currentTarget.getCode().equals(finishPanelClass))
      {
        currentTarget = new Target( 1, startCode, 1);
      }
    }
    
    this.printRequested = true;
    this.navigate(currentTarget);
  }


  /**
   * Instantiates and displays the specified class.
   *
   * @param className Name of class to display.
   */
  public void openClass(final String className)
  {
    // Three paths: the start panel is opened by StartDialogAction on the event thread later; the
    // finish panel runs at once, asking for confirmation, saving if armed, then printing; and any
    // other class is built by reflection later on the event thread, shown, and its result
    // dispatched.
    if (startPanelClass.equals(className))
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          ActionRegistry.getAction(StartDialogAction.class).
              actionPerformed(null);
        }
      });
    }
    else if (finishPanelClass.equals(className))
    {
      // If the user cancels the question, neither saving nor printing happens.
      if (this.confirmPrint())
      {
        saveAndReturn();
        Start.getInstance().printDocument();
      }
    }
    else // all other dialogs
    {
      // Deferring with invokeLater lets the current event finish first, so a dialog opened from
      // dispatchResult's navigation starts after the previous dialog's handler has returned
      // instead of nesting inside it.
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          BaseDialog dialog = createDialog(className, Start.getInstance().getMainFrame());
          int result = dialog.showDialog();
          // Feeds the closing result back into the transitions table, which may open the next
          // dialog.
          dispatchResult(dialog, result); 
        }
      });
    }
  }
  
  /**
   * Takes the dialog settings from the Target. When both the dialog type and the type abbreviation
   * are null, they are filled in by table name; names not listed keep the Target's values.
   * Example: "HA2_TblAbrechnungen" yields abbreviation "TABLE", table index 2 and flags 2.
   */
  public void showTableDialog(Target target)
  {
    String typeOfDialog = target.getDialogType();
    int sizeModifier = target.getSizeModifier();
    int numberOfResults = target.getResultCount();
    String typeAbbreviation = target.getTypeAbbreviation();
    int tableIndex = target.getTableIndex();
    int flags = target.getFlags();
    
    // target.getTable() must not be null on this path, since its name is read in each branch.
    if(typeOfDialog == null && typeAbbreviation == null)
    {
      //specific handling
      if(target.getTable().getName().equals("HA2_TblAufrechnungen"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 1;
        flags = 2;        
      }
      else if(target.getTable().getName().equals("HA2_TblAbrechnungen"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 2;
        flags = 2;
      }
      else if(target.getTable().getName().equals("HA3_TblGVUebrige"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 3;
        flags = 2;
      }
      else if(target.getTable().getName().equals("HA3_TblOffeneResUebrige"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 4;
        flags = 2;
      }
      else if(target.getTable().getName().equals("HA3_TblStilleRes"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 5;
        flags = 2;
      }  
      else if(target.getTable().getName().equals("HA4_TblVerluste"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 6;
        flags = 2;
      }        
      else if(target.getTable().getName().equals("HC2_TblAufrechnungen"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 7;
        flags = 2;        
      }      
      else if(target.getTable().getName().equals("HC2_TblAbrechnungen"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 8;
        flags = 2;
      }
      else if(target.getTable().getName().equals("HC3_TblUebrigeReserven"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 9;
        flags = 2;
      }
      else if(target.getTable().getName().equals("HC3_TblStilleRes"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 10;
        flags = 2;
      }    
      else if(target.getTable().getName().equals("HC3_TblAufrechnungen"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 11;
        flags = 2;
      }      
      else if(target.getTable().getName().equals("HC3_TblAbzuege"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 12;
        flags = 2;
      }     
      else if(target.getTable().getName().equals("LA1_TblLiegenschaften"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 13;
        flags = 2;
      }      
      else if(target.getTable().getName().equals("HC4_TblVerluste"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 14;
        flags = 2;
      }
      else if(target.getTable().getName().equals("HE2_TblAufrechnungen"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 15;
        flags = 2;
      }
      else if(target.getTable().getName().equals("HE2_TblAbzuege"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 16;
        flags = 2;
      }
      else if(target.getTable().getName().equals("HE3_TblUebrigeAktiven"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 17;
        flags = 2;        
      }
      else if(target.getTable().getName().equals("KE1_TblUebrigeEinkuenfte"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 18;
        flags = 2;        
      }   
      else if(target.getTable().getName().equals("KE1_TblSonstigeEinnahmen"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 19;
        flags = 2;        
      }         
      else if(target.getTable().getName().equals("KE1_TblWeitereAbzuege"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 20;
        flags = 2;        
      } 
      else if(target.getTable().getName().equals("KE1_TblUebrigeKosten"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 21;
        flags = 2;      
      } 
      else if(target.getTable().getName().equals("KE2_TblSonstVermWerte"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 22;
        flags = 2;      
      }
      else if(target.getTable().getName().equals("KE2_TblRueckstellungen"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 23;
        flags = 2;      
      }  
      else if(target.getTable().getName().equals("SA1_TblSchuldenA"))
      {
        // The two SA1 tables also set a dialog type and a size modifier (34 and 35), unlike most
        // entries, which leave them null and 0.
        typeOfDialog = "TABLE";
        sizeModifier = 34;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 24;
        flags = 2;      
      }   
      else if(target.getTable().getName().equals("SA1_TblSchuldenB"))
      {
        typeOfDialog = "TABLE";
        sizeModifier = 35;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 25;
        flags = 2;      
      }        
      else if(target.getTable().getName().equals("GF1_TblBeteiligungen"))
      {
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 27;
        flags = 2;        
      }      
      else if(target.getTable().getName().equals("GG1_TblKapitalgewinnVeraeusserung"))
      {
        // The two GG1 tables use flags 0, where the other entries use 2.
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 28;
        flags = 0;        
      }  
      else if(target.getTable().getName().equals("GG1_TblKapitalgewinnGestehungskosten"))
      {        
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 29;
        flags = 0;
      } 
      else if(target.getTable().getName().equals("KA2_TblTransitorischePassiven"))
      {        
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 30;
        flags = 2;
      }   
      else if(target.getTable().getName().equals("KA2_TblRueckstellungen"))
      {        
        typeOfDialog = null;
        sizeModifier = 0;
        numberOfResults = 0;
        typeAbbreviation = "TABLE";
        tableIndex = 31;
        flags = 2;
      } 
      else if(target.getTable().getName().equals("WE1_TblLizenzgebuehren"))
      {        
        // WE1 sets the dialog type instead of the abbreviation and uses table index 0.
        typeOfDialog = "TABLE";
        sizeModifier = 32;
        numberOfResults = 0;
        typeAbbreviation = null;
        tableIndex = 0;
        flags = 2;
      }       
    }


    // Without a form on the Target, the form of the current page is used, with startCode resolved
    // to the active variant; currentTarget must be set for this.
    if(target.getForm() == null)
    {
      String current = currentTarget.getCode();
      if(currentTarget.getCode().equals(startCode))
      {
        current = currentCode();      
      }
      target.setForm(AppContext.getInstance().getForm(current, 
        currentTarget.getIndex()));
    }
    
    // Expects the active window to be a Frame or a Dialog; anything other than a Frame is cast to
    // Dialog.
    Window active = 
          KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();    
    if(active instanceof Frame)
    {    
      new TableDialog((Frame)active,
                      target.getTable() /*Table*/,
                      target.getForm(),
                      target.getContext(),
                      typeOfDialog,
                      sizeModifier,
                      numberOfResults,
                      typeAbbreviation,
                      tableIndex,
                      flags).showDialog();
    }
    else
    {
      new TableDialog((Dialog)active,
                      target.getTable() /*Table*/,
                      target.getForm(),
                      target.getContext(),
                      typeOfDialog,
                      sizeModifier,
                      numberOfResults,
                      typeAbbreviation,
                      tableIndex,
                      flags).showDialog();
    }                    
  }  
  
  /**
   * Picks the Target for the dialog's closing result (FORWARD→second, BACK→first, OK→fourth,
   * CANCEL→third) and navigates to it. A dialog class with no entry, a result matching none of the
   * four, or a null slot leads to no navigation.
   */
  public void dispatchResult(BaseDialog dialog, int initialResult)
  {
    System.out.println("**************** Recursion: " + recursionDepth);
    recursionDepth++;
    // The key is the fully qualified runtime class name, which is why class-keyed entries such as
    // pageClass use full package names.
    String id = dialog.getClass().getName();
    Transitions t = (Transitions)getTransitions().get(id);

    if (t == null)
    {
      return;
    }

    Target result = null;

    if (initialResult == BaseDialog.FORWARD)
    {
      result = t.getSecond();
    }
    
    if (initialResult == BaseDialog.BACK)
    {
      result = t.getFirst();
    }
    
    if (initialResult == BaseDialog.OK)
    {
      result = t.getFourth();
    }

    if (initialResult == BaseDialog.CANCEL)
    {
      result = t.getThird();
    }


    if(result != null)
    {
      navigate(result);
    }
    recursionDepth--;    
  }

  /**
   * Builds a dialog reflectively by passing parentFrame to the first public constructor.
   * getConstructors returns constructors in no particular order, so the class is expected to
   * declare one public constructor that accepts the main window. Any reflective failure is logged
   * and null is returned.
   */
  public BaseDialog createDialog(String dClass, MainWindow parentFrame)
  {
    try
    {
      Class clazz = Class.forName(dClass);
      Constructor constructor = clazz.getConstructors()[0];
      return (BaseDialog) constructor.newInstance(parentFrame);
    }
    catch (ClassNotFoundException pClassNFO)
    {
      logger.error("Cannot create Dialog", pClassNFO);
    }
    catch (InstantiationException pInstO)
    {
      logger.error("Cannot create Dialog", pInstO);
    }
    catch (IllegalAccessException pIAO)
    {
      logger.error("Cannot create Dialog", pIAO);
    }
    catch (IllegalArgumentException pIArO)
    {
      logger.error("Cannot create Dialog", pIArO);
    }
    catch (SecurityException pSO)
    {
      logger.error("Cannot create Dialog", pSO);
    }
    catch (InvocationTargetException pITO)
    {
      logger.error("Cannot create Dialog", pITO);
    }

    return null;
  }

  /**
   * Holds the four exits of one dialog or page; dispatchResult decides which result reads which
   * slot.
   */
  private class Transitions
  {
    private Target first;
    private Target second;

    private Target third;
    private Target fourth;

    public Transitions(Target firstValue, Target secondValue)
    {
      this.first = firstValue;
      this.second = secondValue;
    }

    public Transitions(Target firstValue, Target secondValue,
                       Target thirdValue, Target fourthValue)
    {
      this.first = firstValue;
      this.second = secondValue;

      this.third = thirdValue;
      this.fourth = fourthValue;
    }

    public Target getSecond()
    {
      return this.second;
    }

    public Target getFirst()
    {
      return this.first;
    }
    
    public Target getFourth()
    {
      return this.fourth;
    }    


    public Target getThird()
    {
      return this.third;
    }


    /**
     * Joins the four Targets with spaces; a null slot prints as "null".
     */
    @Override
    public String toString()
    {
      return this.first + " " + this.second + " " + 
             this.third + " " + this.fourth;
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  // Legt fest, wie auf die Navigation am Frame zu reagieren.

  /**
   * Reaktion auf Targetwechsel.
   */
  @Override
  public void onTargetChanged(Target oldTarget, Target newTarget)
  {
    // Remembers the Target being left when its code equals the active variant's code; with
    // MDT_NArt 13, only Targets coded "HC" qualify. Moving to a dialog class other than the table
    // dialog clears it, and then the new Target is applied.
    if(oldTarget != null)
    {
      if(oldTarget.getCode().equals(currentCode()))
      {
        returnTarget = oldTarget;        
      }
    }
    if(newTarget != null)
    {
      if(newTarget.getMode() == 0)
      {
        if(newTarget.getCode() != Workflow.resultDialogClass)
        {
          returnTarget = null;
        }        
      }
    }
    navigate(newTarget);
  }

  /**
   * With no changes, returns true. Otherwise YES arms the save and returns true, NO marks the
   * model unchanged and returns true, and any other answer, such as cancel or closing the box,
   * returns false.
   */
  public boolean confirmSave()
  {
    boolean changed = AppContext.getInstance().getDataModel().hasChanged();
    if(changed)
    {
      discardChosen = false;
      int answer = 
          MessageBox.show("_ProgramName",
                                    "_FrageFuerSpeichern",
                                    JOptionPane.INFORMATION_MESSAGE,
                                    JOptionPane.YES_NO_CANCEL_OPTION);
      if(answer == JOptionPane.YES_OPTION)
      {
        discardChosen = true;
        return true;
      }
      else if(answer == JOptionPane.NO_OPTION)
      {
        AppContext.getInstance().getDataModel().clearChanged();
        return true;
      }
      else
      {
        return false;
      }
    }
    else
    {
      discardChosen = false;
    }
    return true;
  }
  
  public boolean wasDiscarded()
  {
    return this.discardChosen;
  }
  
  /**
   * With unsaved changes, OK arms the save that saveAndReturn performs and returns true; any other
   * answer returns false, and openClass then skips printing.
   */
  public boolean confirmPrint()
  {
    boolean changed = AppContext.getInstance().getDataModel().hasChanged();
    if(changed)
    {
      discardChosen = false;
      int answer = MessageBox.show("_ProgramName",
                                                     "_FrageFuerSpeichernPrint",
                                                     JOptionPane.QUESTION_MESSAGE,
                                                     JOptionPane.OK_CANCEL_OPTION);
      if(answer == JOptionPane.OK_OPTION)
      {
        discardChosen = true;
        return true;
      }
      else
      {
        return false;
      }
    }
    else
    {
      discardChosen = false;
      return true;
    }
  }
  
  /**
   * One-shot: the armed flag is cleared before saving, so a second call returns true without
   * saving again. The save's own result is returned.
   */
  public boolean saveAndReturn()
  {
    if(discardChosen)
    {
      discardChosen = false;
      return Start.getInstance().saveDocument(Start.getInstance().getCurrentDocument());      
    }
    else
    {
      return true;
    }
  }  
  
  public boolean isPrinting()
  {
    return this.printRequested;
  }
  
  public void clearPrinting()
  {
    this.printRequested = false;
  }

  //Return current code depending on Presetfield MDT_NArt
  public String currentCode()
  {
    // Without a loaded model, the default variant is returned.
    if(!AppContext.getInstance().hasModel())
      return startCode;
    // The preset is read as a double and truncated: 12.7 becomes 12 and gives "HB", while 11, and
    // any value with no case, gives "HA".
    double codeValue = 
        AppContext.getInstance().getPresets().getField("MDT_NArt").getDoubleValue();
    switch((int)codeValue)
    {
      case 11: return startCode;
      case 12: return "HB";
      case 13: return "HC";
      case 14: return "HD";
      case 15: return "HE";
      default: return "HA";
    }
  }

  public HashMap getTransitions()
  {
    // Hands out the live map itself, so changes made by callers affect dispatchResult.
    return this.transitions;
  }

  public void setStep(int step)
  {
    this.step = step;
  }

  public int getStep()
  {
    return this.step;
  }
  
  public boolean isSuspended()
  {
    return this.suspended;
  }
  
  public void setSuspended(boolean suspended)
  {
    this.suspended = suspended;
  }
  /**
   * Same OK/Cancel pattern as confirmPrint, but with the save question and a fixed dialog title.
   */
  public boolean confirmSaveSofTax()
  {
    boolean changed = AppContext.getInstance().getDataModel().hasChanged();
    if(changed)
    {
      discardChosen = false;
      int answer =
          MessageBox.show("SofTax GR 2021 JP",
                                    "_FrageFuerSpeichern",
                                    JOptionPane.INFORMATION_MESSAGE,
                                    JOptionPane.OK_CANCEL_OPTION);
      if(answer == JOptionPane.OK_OPTION)
      {
        discardChosen = true;
        return true;
      }
      else
      {
        return false;
      }
    }
    else
    {
      discardChosen = false;
      return true;
    }
  }
  
  /** Uploads start only from a page of the declaration (a dialog page target). */
  public boolean isUploadEnabled()
  {
    // Only the page cases of navigate set a mode-1 Target, so a GE row Target (mode 3) also
    // disables this.
    return currentTarget != null && currentTarget.getMode() == 1;
  }

  /** The declaration can be finished unless the workflow is suspended. */
  public boolean canFinish()
  {
    return !isSuspended();
  }

  /** A case is open while a document is loaded. */
  public boolean isCaseOpen()
  {
    // Depends only on whether a current document exists, not on the workflow's own state.
    return Start.getInstance().getCurrentDocument() != null;
  }

  /** The open case can be edited unless the workflow is suspended. */
  public boolean isEditable()
  {
    return !isSuspended();
  }

  /** Marks the case's registration (firm data) as complete; the declaration's completion date is the ClosingDialog's. */
  public void setComplete(boolean complete)
  {
    this.complete = complete;
  }

  /** Stores the current document. */
  public boolean store()
  {
    // Saves at once whether or not a save was armed, and leaves discardChosen untouched.
    return Start.getInstance().saveDocument(Start.getInstance().getCurrentDocument());
  }

  /**
   * Lets callers arm or disarm the save that saveAndReturn performs, without asking the user.
   */
  public void setDiscardChosen(boolean b)
  {
    this.discardChosen = b;
  }
}

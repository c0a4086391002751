/*
 * Master-data dialog with OK and Cancel. When the parent's OK check passes, it closes with FORWARD
 * if the data was modified and closes normally otherwise; Cancel always closes.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jastine.pub.gr.nat.masterdata.MasterDataDialog;

import java.awt.Frame;

public class ConfirmableDialog extends MasterDataDialog {

  public ConfirmableDialog(Frame owner) {
    super(owner);
  }

  protected void configureDialog() {
    setButtons(OK | CANCEL);
    // The cancel button does not run the focused field's input verifier, so Cancel works even
    // while a field holds invalid input.
    getCancelButton().setVerifyInputWhenFocusTarget(false);
  }

  @Override
  public boolean onCancel() {
    return true;
  }

  @Override
  public boolean onOk() {
    if(super.onOk()){
      if(modified){
        // Dialog mit Rückgabewert 8 schliessen
        setReturnValue(FORWARD);
        close();
        return false;
      }else{
        // Dialog regulär schliessen
        return true;
      }
    }else{
      // Dialog ohne Schliessen
      return false;
    }
  }
}

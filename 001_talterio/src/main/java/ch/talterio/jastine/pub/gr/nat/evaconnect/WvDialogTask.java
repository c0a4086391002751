/*
 * Shows the configured dialog through ValorDialogs when run and notifies observers once with the
 * dialog's Integer return value.
 */
package ch.talterio.jastine.pub.gr.nat.evaconnect;

import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.valor.ValorDialogs;

import org.apache.log4j.Logger;

public class WvDialogTask extends ObservableRunnable {

  final static Logger logger = Logger.getLogger("pub.gr.nat.WVDialogRunnable");

  private BaseDialog dialog = null;

  public void setDialog(BaseDialog dialog) {
    this.dialog = dialog;
  }

  public BaseDialog getDialog() {
    return dialog;
  }

  @Override
  public void run() {
    // Observers receive -99 when showDialog throws, since the exception is only logged.
    int retVal = -99;
    try {
      retVal = ValorDialogs.getInstance().showDialog(dialog);
    }
    catch (Exception e) {
      logger.fatal("Exception in abxValor", e);
    }
    setChanged();
    notifyObservers(Integer.valueOf(retVal));
  }
}

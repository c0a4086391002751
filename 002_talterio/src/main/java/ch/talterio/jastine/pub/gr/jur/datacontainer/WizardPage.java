/*
 * Base panel for wizard pages. It holds the enable flags for the back, forward and cancel buttons
 * and the title, header and footer texts that UploadDialog reads each time it shows a page. The
 * dialog reference is set by addPage before buildLayout runs and cleared again by removePage. All
 * flags start as true and the texts as null.
 */
package ch.talterio.jastine.pub.gr.jur.datacontainer;

import ch.talterio.jfw.swing.BasePanel;
import ch.talterio.jfw.swing.DialogButton;
import ch.talterio.jfw.ui.StandardDialog;

import java.awt.LayoutManager;

public class WizardPage extends BasePanel
{
  /**
   * UploadDialog applies these flags in updateButtons, so a change made while the page is shown
   * takes effect only when updateButtons runs again.
   */
  private boolean forwardEnabled = true;
  private boolean backEnabled = true;
  private boolean cancelEnabled = true;
  private String title = null;
  private String header = null;
  private String footer = null;
  private StandardDialog dialog = null;
  
  public WizardPage()
  {
  }

  public WizardPage(boolean isDoubleBuffered)
  {
    super(isDoubleBuffered);
  }

  public WizardPage(LayoutManager layout)
  {
    super(layout);
  }

  public WizardPage(LayoutManager layout, boolean isDoubleBuffered)
  {
    super(layout, isDoubleBuffered);
  }

  public boolean isForwardEnabled()
  {
    return forwardEnabled;
  }

  public void setForwardEnabled(boolean _forwardEnabled)
  {
    this.forwardEnabled = _forwardEnabled;
  }

  public boolean isBackEnabled()
  {
    return backEnabled;
  }

  public void setBackEnabled(boolean _backEnabled)
  {
    this.backEnabled = _backEnabled;
  }

  public boolean isCancelEnabled()
  {
    return cancelEnabled;
  }

  public void setCancelEnabled(boolean _cancelEnabled)
  {
    this.cancelEnabled = _cancelEnabled;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String _title)
  {
    this.title = _title;
  }

  public String getHeader()
  {
    return header;
  }

  public void setHeader(String _header)
  {
    this.header = _header;
  }

  public String getFooter()
  {
    return footer;
  }

  public void setFooter(String _footer)
  {
    this.footer = _footer;
  }

  public StandardDialog getDialog()
  {
    return dialog;
  }

  /**
   * Builds the page's components; called once when the page is added to the dialog.
   */
  protected void buildLayout()
  {
  }

  /**
   * Receives null when the page is removed from the dialog.
   */
  public void setDialog(StandardDialog _dialog)
  {
    this.dialog = _dialog;
  }
  
  /**
   * Returning null lets UploadDialog use its forward button as the default when forward is
   * enabled; a subclass returns its own button to replace that.
   */
  public javax.swing.JButton getDefaultButton(){
	  return null;
  }
}

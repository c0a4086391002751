/*
 * Builds the upload step that takes a transaction ID in a 19-column input field, runs an Uploader
 * on a worker thread and turns its stage reports into progress text and error messages. The nested
 * StartUploadAction sets forwardEnabled in the shared UploadState, disables the field and starts
 * the thread. The Uploader reports back through notifyStatus and reportError, which hand their UI
 * work to runOnEventThread. When the last stage succeeds, reportError stores the PDF path, marks
 * the transmission as started and advances the UploadController before the dialog refreshes its
 * step and buttons.
 */
package ch.talterio.jastine.pub.vs.nat.steps;

import ch.talterio.jfw.IconLoader;
import ch.talterio.jfw.Localizer;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.thread.WorkerThread;
import ch.talterio.jfw.ui.BaseAction;
import ch.talterio.jfw.ui.BasicPanel;
import ch.talterio.jfw.ui.InputField;
import ch.talterio.jfw.gui.LimitedDocument;
import ch.talterio.jfw.ui.TextLabel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;

import javax.net.ssl.SSLHandshakeException;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;

/**
 * The transmission step of the sterk functionality displays an input field for the Sterk TransactionID
 * and carries out an asynchronous upload of all files (assersion document, protocol and attachments)
 * to Sterk upload server.
 *
 */
public class TransmissionPanel extends BasePanel implements StepStatusListener
{

  static final Logger log = Logger.getLogger("StepTransmissionPanel");

	private UploadDialog dialog;
  private UploadController flow;
  /**
   * Holds the last stage passed to notifyStatus. It starts at -99, which is below 5, so start()
   * shows the cancel-transmission question until a stage of 5 or more has been reported.
   */
  private int status = -99;
  /**
   * The same UploadState instance that the controller, the dialog and the Uploader work on.
   */
  private UploadState state;
  private Uploader uploader;

  public TransmissionPanel(UploadDialog parent, UploadController flow)
  {
    this.dialog = parent;
    this.flow = flow;
    // The Uploader gets the controller's state and this panel as its StepStatusListener, so stage
    // reports and errors come back to the methods below.
    this.state = flow.getState();
    this.uploader = new Uploader(state);
    this.uploader.setListener(this);

    setLayout(new GridBagLayout());
    setBackground(Color.WHITE);
    {

      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.insets = new Insets(5, 35, 25, 35);
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.insets = new Insets(25, 35, 25, 35);
      add(getFormPanel(), gbc);
      gbc.gridy = 2;
      gbc.weighty = 0.5d;
      gbc.insets = new Insets(5, 35, 25, 35);
      add(getInfoPanel(), gbc);
    }
  }

    @Override
    public void notifyStatus(final int stage, final Object[] taxPeriod) {

        // The stage's text is shown first and then recorded, so getState() and start() can see how
        // far the upload got.
        showProgress(stage, taxPeriod);
        status = stage;
    }

    @Override
    public int getState() {
        return status;
    }

    @Override
    public void start() {

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                int answer;

                // show message box while transmission is still ongoing
                if (getState() < 5) {
                    // Stage -2 replaces the progress text with the cancel-request notice while the
                    // question is open. Stage -3 below puts the text stored in statusMessage back.
                    showProgress(-2, null);
                    answer = MessageBox.showConfirm(dialog, null, "upload.cancelxmit",
                            null, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
                } else {

                    // Only the first two of the five slots are filled, with the localized names
                    // for _menuDatei and _menuItemUpload, as arguments for the message text.
                    String[] menuPath = new String[5];
                    menuPath[0] = Localizer.getInstance().getString("_menuDatei");
                    menuPath[1] = Localizer.getInstance().getString("_menuItemUpload");
                    answer = MessageBox.showConfirm(dialog, null, "upload.cancel", menuPath, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
                }

                // Yes cancels the upload. Any other answer restores the progress text and resumes
                // the upload.
                if (answer == JOptionPane.YES_OPTION) {
                    uploader.cancel();
                } else {
                    showProgress(-3, null);
                    uploader.resume();
                }
            }
        });
    }

    @Override
    public void stop() {

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {

                // Resets the cursor that StartUploadAction set to wait, then closes the dialog.
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                dialog.close();
            }
        });
    }

  @Override
  public void reportError(final int stage, final int state, final Exception exception)
  {

	  ch.talterio.jfw.util.StringUtils.runOnEventThread(new Runnable() {
      public void run() {

          // Clearing forwardEnabled unlocks the wizard. While it is true, canForward, canBack and
          // canCancel in UploadController all return false for the transmission step.
          TransmissionPanel.this.state.setForwardEnabled(false);

          // final statement
          if (stage == 7 && exception == null && state >= 0) {

              // Success needs stage 7, no exception and a non-negative server state. For example,
              // stage 7 with null and 0 lands here, while stage 7 with null and -2 falls through
              // to the authentication message.
              showProgress(0, null);

              TransmissionPanel.this.state.setFilePath(Uploader.declarationPdfPath());
      			  TransmissionPanel.this.state.setTransmissionStarted(true);
      			  // With transmissionStarted true and forwardEnabled false, canForward returns
      			  // true for TRANSMISSION. getCurrentStep therefore moves the shared step to the
      			  // next enabled one, which refreshStep then reads from the state.
      			  flow.getCurrentStep();
    			  dialog.refreshStep();
          } else {

              // On failure the field is enabled and focused again, so the user can correct the ID
              // and start once more.
              showProgress(-1, null);
              getPasswordField().setEnabled(true);
              getPasswordField().requestFocusInWindow();

              switch (stage) {

                  case 5:

                      MessageBox.showMessage(dialog, "upload.error.title", "upload.error.createste");
                      break;

                  case 6:

                      MessageBox.showMessage(dialog, "upload.error.title", "upload.error.createprotocol");

                      break;

                  case 4:

                      // Stage 4 is reported again as stage 7 with the same state and exception. It
                      // then either counts as success or gets the stage-7 messages.
                      reportError(7, state, exception);
                      break;

                  case 2:
                  case 7:

                      if (exception != null) {

                          // SSL is tested first because SSLHandshakeException and ConnectException
                          // are both IOException subclasses and would otherwise reach the
                          // no-response branch. The cause chain is inspected at most two levels
                          // deep.
                          if (exception.getCause() instanceof SSLHandshakeException
                                  || (exception.getCause() instanceof IOException && exception.getCause().getCause() instanceof SSLHandshakeException)) {
                              MessageBox.showMessage(dialog, "upload.error.title", "upload.error.ssl");
                          }
                          // no connection
                          else if (exception.getCause() instanceof ConnectException) {
                              // The first two slots carry the localized names for _menuExtras and
                              // _menuItemOptionen for the no-connection text.
                              String[] menuPath = new String[5];
                              menuPath[0] = Localizer.getInstance().getString("_menuExtras");
                              menuPath[1] = Localizer.getInstance().getString("_menuItemOptionen");

                              MessageBox.showFormattedMessage(dialog, "upload.error.title", "upload.error.noconnection", menuPath);
                          }
                          // response could not be delivered
                          else if (exception.getCause() instanceof FileNotFoundException
                                  || exception.getCause() instanceof XMLStreamException
                                  || exception.getCause() instanceof IOException) {

                              MessageBox.showMessage(dialog, "upload.error.title", "upload.error.noresponse");
                          }
                          else MessageBox.showMessage(dialog, "upload.error.title", "upload.error.unknown");
                      }
                      else switch (state) {

                          // blocked
                          case -1:
                              MessageBox.showMessage(dialog, "upload.error.title", "upload.response.blocked");
                              break;
                          // authentication failed
                          case -2:
                              MessageBox.showMessage(dialog, "upload.error.title", "upload.response.auth");
                              break;
                          //server error
                          case -3:
                              MessageBox.showMessage(dialog, "upload.error.title", "upload.response.servererr");
                              break;
                          //client error
                          case -4:
                              MessageBox.showMessage(dialog, "upload.error.title", "upload.response.clienterr");
                              break;
                          // file was already uploaded
                          case -5:
                              MessageBox.showMessage(dialog, "upload.error.title", "upload.response.dupl");
                              break;
                          // Covers any other state code without an exception, for example stage 2
                          // with state 0.
                          default:
                              MessageBox.showMessage(dialog, "upload.error.title", "upload.error.unknown");
                      }
                      break;
              }
          }

          // This runs on every path, so the dialog re-evaluates its buttons after forwardEnabled
          // changed, and the wait cursor is cleared.
          dialog.refreshStep();
          setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
    });
  }
  
  
  /**
   * Clears the label, then maps the stage code to a localizer key. Stage 3 formats its key with
   * taxPeriod as arguments, and stages 0 and -1 also set the check2 or delete2 icon. Codes without
   * a case, such as 4 or 7, leave the label empty.
   */
  public void showProgress(final int stage, final Object[] taxPeriod){

  ch.talterio.jfw.util.StringUtils.runOnEventThread(new Runnable() {
        public void run() {

          getProgressLabel().setText("");
          switch (stage) {

              case 6:

                  getProgressLabel().setText("upload.progress.protocol");
                  break;

              case 5:

                  getProgressLabel().setText("upload.progress.sterk");
                  break;

            case 3:

                String taxPeriodString = Localizer.getInstance().format("upload.progress.attachment", taxPeriod);
                getProgressLabel().setText(taxPeriodString);
              break;

            case 2:

                getProgressLabel().setText("upload.progress.upload");
              break;

            case 1:

                getProgressLabel().setText("upload.progress.data");
              break;

            case 0:

                getProgressLabel().setText("upload.progress.success");
                ImageIcon icon = new ImageIcon(IconLoader.getInstance().getImage("check2.png"));
                getProgressLabel().setIcon(icon);
              break;

            case -1:

                getProgressLabel().setText("upload.progress.failure");
                icon = new ImageIcon(IconLoader.getInstance().getImage("delete2.png"));
                getProgressLabel().setIcon(icon);
              break;

            case -2:

                setStatusMessage(getProgressLabel().getText());
                getProgressLabel().setText("upload.progress.cancelrequest");
              break;

            case -3:

                getProgressLabel().setText(getStatusMessage());
              break;
          }

          // The label's text and icon change size, so it is laid out and painted again.
          progressLabel.repaint();
          revalidate();
          repaint();
        }

      });
  }
  
  private BasicPanel formPanel;
  
  /**
   * Built once. The logo spans three rows in column 1, the heading fills row 1 across columns 2
   * and 3, the caption and field share row 2, and the progress label spans row 3.
   */
  private BasicPanel getFormPanel() {
    if (formPanel == null) {
      formPanel = new BasicPanel(new GridBagLayout());
      formPanel.setBackground(Color.WHITE);
      {

        GridBagConstraints gbcP = new GridBagConstraints();

        TextLabel formTitle =
            new TextLabel("upload.steps.transmission.transmitHeading");

        TextLabel passwordLabel = new TextLabel("upload.steps.transmission.password");
        passwordLabel.setLabelFor(getPasswordField());

        ImageIcon logoIcon =
          new ImageIcon(IconLoader.getInstance().getImage("mail_forward_large.png"));
        TextLabel logoLabel = new TextLabel(logoIcon);
        logoLabel.setCaption(null);

        gbcP.insets = new Insets(5,15,5,15);
        gbcP.gridheight = 3;
        gbcP.anchor = GridBagConstraints.CENTER;
        gbcP.gridx = 1;
        gbcP.gridy = 1;
        formPanel.add(logoLabel, gbcP);
        gbcP.gridx = 2;
        gbcP.gridy = 1;
        gbcP.gridheight = 1;
        gbcP.gridwidth = 2;
        gbcP.anchor = GridBagConstraints.WEST;
        formPanel.add(formTitle, gbcP);
        gbcP.gridx = 2;
        gbcP.gridy = 2;
        gbcP.gridwidth = 1;
        formPanel.add(passwordLabel, gbcP);
        gbcP.gridx = 3;
        gbcP.gridy = 2;
        formPanel.add(getPasswordField(), gbcP);
        gbcP.gridx = 2;
        gbcP.gridy = 3;
        gbcP.gridwidth = 2;
        formPanel.add(getProgressLabel(), gbcP);
      }
    }
    return formPanel;
  }

  private InputField passwordField;
  
  /**
   * Public and created lazily, because reportError and StartUploadAction use the same field
   * instance as the form layout.
   */
  public InputField getPasswordField() {
    if (passwordField == null) {
      // The document is constructed with a limit of 19, and the column count matches it.
      passwordField = new InputField(new LimitedDocument(19));
      // as wide as its 19 characters from the start
      passwordField.setColumns(19);
      // Any insert or removal of at least one character sets sendAttachments, which lets
      // canForward pass for the transmission step. showStep(true) refreshes the buttons without
      // pulling focus to the forward button, so typing continues in the field.
      passwordField.getDocument().addDocumentListener(new DocumentListener() {
          private void documentChanged(DocumentEvent e) {
                  if (e.getLength() > 0) {
                      state.setSendAttachments(true);
                      dialog.showStep(true);
                  }
          }
          public void changedUpdate(DocumentEvent e) {
              documentChanged(e);
          }
          public void insertUpdate(DocumentEvent e) {
              documentChanged(e);
          }
          public void removeUpdate(DocumentEvent e) {
              documentChanged(e);
          }
      });
    }
    return passwordField;
  }

  private TextLabel progressLabel;
  
  /**
   * Blue text with a 5-pixel right padding, so a trailing icon does not touch the edge.
   */
  private TextLabel getProgressLabel() {
    if (progressLabel == null) {
      progressLabel = new TextLabel();
      progressLabel.setForeground(Color.BLUE);
      progressLabel.setBorder(new EmptyBorder(0, 0, 0, 5));
    }
    return progressLabel;
  }
  
  private BasicPanel infoPanel;

  /**
   * The sample image sits in column 1, and the explanatory text sits to its right with a 25-pixel
   * left gap.
   */
  private BasicPanel getInfoPanel() {
    if (infoPanel == null) {
      
      infoPanel = new BasicPanel(new GridBagLayout());

      {
        TextLabel formText =
          new TextLabel("upload.steps.transmission.infoLongText");
        formText.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));
        
        ImageIcon sample = new ImageIcon(IconLoader.getInstance().getImage("uploadSample.png"));
        
        TextLabel label = new TextLabel(sample);
        label.setCaption("");

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(30, 0, 30, 0);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridy = 1;
        gbc.gridx = 1;
        gbc.weighty = 1.0;
        
        infoPanel.add(label, gbc);

        // adds the information text after the image
        gbc.gridx = 2;
        infoPanel.add(formText, gbc);
      }
    }
    return infoPanel;
  }

  public String getStatusMessage() {
    return statusMessage;
  }

  public void setStatusMessage(String statusMessage) {
    this.statusMessage = statusMessage;
  }

  /**
   * Text saved by stage -2 and restored by stage -3 of showProgress.
   */
  private String statusMessage;
  
  /**
   * Started from UploadDialog.onForward on the transmission step, which calls actionPerformed with
   * a null event.
   */
  class StartUploadAction extends BaseAction {
    public StartUploadAction() {
      
      putValue("Name", Localizer.getInstance().getString("upload.startupload.button"));
    }

    protected void doAction(ActionEvent e) {

      // Setting forwardEnabled locks forward, back and cancel for the transmission step until
      // reportError clears it.
      state.setForwardEnabled(true);
      getPasswordField().setEnabled(false);
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // The field's text is passed on as the transaction ID.
      uploader.setTransactionId(getPasswordField().getText());
      // The user's upload is a real one, with or without attachments: the test mode (a deposit) is
      // no choice of the wizard.
      uploader.setTestMode(false);
      // The worker is handed to the uploader before start(), so it is already set when the thread
      // begins. refreshStep beforehand re-evaluates the buttons under the new lock.
      WorkerThread worker = new WorkerThread(uploader, "VS Transmission-Thread");
      uploader.setWorker(worker);
      dialog.refreshStep();
      worker.start();
    }

  }

  /**
   * Nothing needs preparing when this step is shown.
   */
  @Override
  public void activate() {
	  
  }
}

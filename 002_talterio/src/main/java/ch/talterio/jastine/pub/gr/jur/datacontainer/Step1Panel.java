/*
 * Runs the first upload step of the wizard, in which the user enters a reference number in the
 * passcode field and starts the transmission. The upload action reads the field, gets the uploader
 * from the dialog and runs it on a worker thread. The uploader reports back through the
 * ProgressListener callbacks, which rebuild the progress strip under the password row. onError
 * also handles the final outcome: it enables Forward on success, or re-enables the inputs and
 * shows a message on failure. The show-declaration button opens the declaration PDF, creating it
 * first if needed, through the same lazily fetched uploader.
 */
package ch.talterio.jastine.pub.gr.jur.datacontainer;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.actions.DocumentActions;
import ch.talterio.jastine.pub.FileOpener;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.I18n;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.gui.ActionButton;
import ch.talterio.jfw.ui.BaseAction;
import ch.talterio.jfw.swing.BasePanel;
import ch.talterio.jfw.swing.EditorPane;
import ch.talterio.actions.OptionsAction;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.thread.WorkerThread;
import ch.talterio.jfw.util.WaitCursor;
import ch.talterio.passcode.PasscodeField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.border.EmptyBorder;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;

public class Step1Panel extends WizardPage implements ProgressListener {

    static final Logger logger = Logger.getLogger("Step1Panel");

    private EditorPane instructions = null;

    private EditorPane secondaryInstructions = null;

    private BasePanel passwordPanel = null;

    private TextLabel passwordLabel = null;

    private PasscodeField passwordField = null;

    private ActionButton uploadButton = null;

    private BasePanel successPanel = null;

    private BasePanel errorPanel = null;

    private TextLabel statusLabel = null;

    private BasePanel progressPanel = null;

    private ActionButton showDeclarationButton = null;

    private ActionButton userInfoButton = null;

    /**
     * Fetched from the dialog on first use by either action, which also registers this page as its
     * listener, so the registration happens only once per page.
     */
    private TaxUploader dataContainer = null;

    /**
     * Kept apart from the progress codes 1, 2, 4 and 5 that showProgress also accepts, so a single
     * switch covers both the running steps and the outcome.
     */
    private static final int STATE_SUCCESS = 0;
    private static final int STATE_FAILURE = -1;

    private GridBagConstraints progressConstraints = null;

    /**
     * Grid rows from top: instructions (1), password row (2), show-declaration button (3),
     * secondary instructions (4), progress strip (5); the two text panes take all extra height
     * through weighty 1.
     */
    public Step1Panel(UploadDialog parent) {
        super();
        this.setDialog(parent);
        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.BOTH;
        cons.gridx = 0;
        cons.gridy = 1;
        cons.weightx = 0.0d;
        cons.weighty = 1.0d;
        cons.insets = new Insets(5, 10, 0, 10);
        cons.gridwidth = 5;

        GridBagConstraints cons2 = new GridBagConstraints();
        cons2.gridx = 2;
        cons2.gridy = 2;
        cons2.fill = GridBagConstraints.NONE;
        cons2.weightx = 0.5d;
        cons2.anchor = GridBagConstraints.CENTER;
        // The 160-pixel side insets squeeze the centred password row away from the edges of the
        // page.
        cons2.insets = new Insets(0, 160, 10, 160);

        GridBagConstraints cons3 = new GridBagConstraints();
        cons3.gridx = 2;
        cons3.gridy = 3;
        cons3.fill = GridBagConstraints.NONE;
        cons3.weightx = 0.5d;
        cons3.anchor = GridBagConstraints.CENTER;
        cons3.insets = new Insets(0, 10, 0, 10);

        GridBagConstraints cons4 = new GridBagConstraints();
        cons4.fill = GridBagConstraints.BOTH;
        cons4.gridx = 0;
        cons4.gridy = 4;
        cons4.weightx = 0.0d;
        cons4.weighty = 1.0d;
        cons4.insets = new Insets(5, 10, 0, 10);
        cons4.gridwidth = 5;

        progressConstraints = new GridBagConstraints();
        progressConstraints.gridx = 2;
        progressConstraints.gridy = 5;
        progressConstraints.fill = GridBagConstraints.NONE;
        progressConstraints.weightx = 0.5d;
        progressConstraints.anchor = GridBagConstraints.CENTER;
        progressConstraints.insets = new Insets(15, 0, 15, 0);

        // getInstructions must run before getSecondaryInstructions, because the latter reads the
        // instructions field.
        setLayout(new GridBagLayout());
        add(getInstructions(), cons);
        add(getPasswordPanel(), cons2);
        add(getProgressPanel(), progressConstraints);
        add(getSecondaryInstructions(), cons4);
        add(getShowDeclarationButton(), cons3);

        initialize();
    }

    private void initialize() {
        setTitle("upload.step1.title");
        setHeader("upload.step1.description");
        setFooter("upload.step1.number");

        // Forward stays off until onError reports a successful transmission, and Back is never
        // offered on this page.
        setForwardEnabled(false);
        setBackEnabled(false);
        setCancelEnabled(true);
    }

    private EditorPane getInstructions() {
        if (instructions == null) {
            instructions = new EditorPane();
            instructions.setBackground(getBackground());
            instructions.setEditable(false);
            instructions.setFocusable(false);

            instructions.setContentType("text/html");
            instructions.setOpaque(false);

            HTMLEditorKit kit = (HTMLEditorKit) instructions.getEditorKit();
            int fontSize = instructions.getFont().getSize();

            StyleSheet sheet = kit.getStyleSheet();
            // In Swing the HTMLEditorKit style sheet is shared between kits, so this rule sets the
            // body font to the pane's own Swing font and size for every HTML pane, including the
            // second one.
            sheet.addRule("body{" +
                    "font-family:\"" + instructions.getFont().getName() + "\"; " +
                    "font-size:" + fontSize + "pt;}" +
                    "ol{margin-left: 5px;padding-left:25px}"
            );

            // The text takes the labels of the upload and cancel buttons as arguments, so the
            // instructions name the buttons as they are shown in the current language.
            String text = I18n.getInstance().format(
                    "upload.step1.text",
                    new String[]{
                            I18n.getInstance().getString("upload.startupload.button"),
                            I18n.getInstance().getString("_buttonCancel")
                    }
            );
            instructions.setText(text);
        }
        return instructions;
    }

    private EditorPane getSecondaryInstructions() {
        if (secondaryInstructions == null) {
            secondaryInstructions = new EditorPane();
            secondaryInstructions.setBackground(getBackground());
            secondaryInstructions.setEditable(false);
            secondaryInstructions.setFocusable(false);

            secondaryInstructions.setContentType("text/html");
            secondaryInstructions.setOpaque(false);

            // Takes the kit, font and stylesheet from the first pane rather than its own, so it
            // will fail if the instructions field has not been built yet.
            HTMLEditorKit kit = (HTMLEditorKit) instructions.getEditorKit();
            int fontSize = instructions.getFont().getSize();

            StyleSheet sheet = kit.getStyleSheet();
            sheet.addRule("body{" +
                    "font-family:\"" + instructions.getFont().getName() + "\"; " +
                    "font-size:" + fontSize + "pt;}" +
                    "ol{margin-left: 5px;padding-left:25px}"
            );

            String text = I18n.getInstance().getString("upload.step1.text2");
            secondaryInstructions.setText(text);
        }
        return secondaryInstructions;
    }

    private TextLabel getPasswordLabel() {
        if (passwordLabel == null) {
            passwordLabel = new TextLabel(
                    "upload.password.label"
            );
        }
        return passwordLabel;
    }

    private ActionButton getUserInfoButton() {
        if (userInfoButton == null) {

            String pdffile = null;

            // Only German picks the _d document; any other language falls back to the _i one.
            if (AppContext.getInstance().getLocaleSettings().getLocale().getLanguage().equals(Locale.GERMAN.getLanguage())) {
                pdffile = "user_info_upload_d.pdf";
            } else {
                pdffile = "user_info_upload_i.pdf";
            }

            userInfoButton = new ActionButton(
                    DocumentActions.createViewAction(getDialog(),
                            ResourceLoader.getInstance().getResource(pdffile),
                            "_UserInfoTitle", "")
            );

            userInfoButton.setToolTipText(I18n.getInstance().getString("_UserInfoUpload"));
            userInfoButton.setIcon(new ImageIcon(ResourceLoader.getInstance().getResource("information2_16.png")));
        }
        return userInfoButton;
    }

    private PasscodeField getPasswordField() {
        if (passwordField == null) {
            passwordField = new PasscodeField();
        }
        return passwordField;
    }

    private BasePanel getPasswordPanel() {
        if (passwordPanel == null) {
            passwordPanel = new BasePanel(new FlowLayout(FlowLayout.LEFT));
        }
        // Unlike the other getters, the label border, the adds and the line border run on every
        // call, not only on creation; the constructor calls this once.
        getPasswordLabel().setBorder(new EmptyBorder(2, 2, 2, 10));
        passwordPanel.add(getUserInfoButton());
        passwordPanel.add(getPasswordLabel());
        passwordPanel.add(getPasswordField());
        passwordPanel.add(Box.createHorizontalStrut(3));
        passwordPanel.add(getUploadButton());
        passwordPanel.setBorder(BorderFactory.createLineBorder(getBackground().darker()));
        return passwordPanel;
    }

    private ActionButton getUploadButton() {
        if (uploadButton == null) {
            uploadButton = new ActionButton(
                    new UploadAction()
            );
        }
        return uploadButton;
    }

    private BasePanel getSuccessPanel() {
        if (successPanel == null) {
            // Paints only the icon at the top-left corner, with no background; the 32x32 preferred
            // size matches the space showProgress reserves for it.
            successPanel = new BasePanel() {
                ImageIcon checkIcon = new ImageIcon(ResourceLoader.getInstance().getResource("check2.png"));

                @Override
                public void paintComponent(Graphics g) {
                    g.drawImage(checkIcon.getImage(), 0, 0, null);
                }
            };
            successPanel.setPreferredSize(new Dimension(32, 32));
        }
        return successPanel;
    }

    private BasePanel getErrorPanel() {
        if (errorPanel == null) {
            errorPanel = new BasePanel() {
                ImageIcon deleteIcon = new ImageIcon(ResourceLoader.getInstance().getResource("delete2.png"));

                @Override
                public void paintComponent(Graphics g) {
                    g.drawImage(deleteIcon.getImage(), 0, 0, null);
                }
            };
            errorPanel.setPreferredSize(new Dimension(32, 32));
        }
        return errorPanel;
    }

    private TextLabel getStatusLabel() {
        if (statusLabel == null) {
            // Starts with a single space so the label already has text height before any state is
            // shown.
            statusLabel = new TextLabel(" ");
            statusLabel.setForeground(Color.blue);
        }
        return statusLabel;
    }

    private BasePanel getProgressPanel() {
        if (progressPanel == null) {
            progressPanel = new BasePanel(new FlowLayout(FlowLayout.LEFT));
            // Height 34 is kept for every state in showProgress, so the rows below do not shift as
            // the status text changes.
            progressPanel.setPreferredSize(new Dimension(10, 34));
        }
        return progressPanel;
    }

    private ActionButton getShowDeclarationButton() {
        if (showDeclarationButton == null) {
            showDeclarationButton = new ActionButton(new ShowDeclarationAction());
        }
        return showDeclarationButton;
    }

    @Override
    public ActionButton getDefaultButton() {
        // Once the upload has succeeded and Forward is enabled, Enter no longer triggers the
        // upload button.
        if (isForwardEnabled()) {
            return null;
        }
        return getUploadButton();
    }

    @Override
    public void onStarted() {
        // The three callbacks only change the status text. Only onError restores the controls, the
        // Cancel button and the cursor.
        showProgress(2);
    }

    @Override
    public void onFinished() {
        showProgress(4);
    }

    @Override
    public void onCancelled() {
        showProgress(5);
    }

    @Override
    public void onError(int type, int result, Exception e) {

        // Success means type 6 with no exception and a non-negative server result. Every other
        // combination, including type 6 with a negative result, takes the failure branch.
        if (type == 6 && e == null && result >= 0) {
            showProgress(STATE_SUCCESS);
            setForwardEnabled(true);
            getShowDeclarationButton().setEnabled(true);

            // Relies on the uploader having a declaration file once the upload succeeds, because
            // its absolute path is inserted into the message.
            MessageDialogs.showMessage(this.getDialog(), "upload.success.title", "upload.success",
                    new String[]{dataContainer.getDeclarationFile().getAbsolutePath()});

        } else {
            showProgress(STATE_FAILURE);

            // Undoes what UploadAction disabled, and puts focus back in the field so the user can
            // correct the reference number and try again.
            getPasswordField().setEnabled(true);
            getUploadButton().setEnabled(true);
            getShowDeclarationButton().setEnabled(true);

            getPasswordField().requestFocusInWindow();

            switch (type) {
                case 1:
                    MessageDialogs.showMessage(this.getDialog(), "upload.error.title", "upload.error.datacontainer");
                    break;
                case 2:
                case 6:

                    if (e != null) {
                        // The checks look at the exception's cause, not the exception itself, and
                        // their order matters. SSLHandshakeException, ConnectException and
                        // FileNotFoundException are all IOException subclasses, so the generic
                        // IOException test has to come last.
                        if (e.getCause() instanceof SSLHandshakeException ||
                                (e.getCause() instanceof IOException &&
                                        e.getCause().getCause() instanceof SSLHandshakeException)) {
                            //SSL connection problem
                            MessageDialogs.showMessage(this.getDialog(), "upload.error.title", "upload.error.ssl");
                        } else if (e.getCause() instanceof ConnectException) {
                            //Connection error
                            String[] args = new String[5];
                            // Menu and program names are filled in so the warning can point the
                            // user to the connection options.
                            args[0] = I18n.getInstance().getString("_menuExtras");
                            args[1] = I18n.getInstance().getString("_menuItemOptionen");
                            args[2] = I18n.getInstance().getString("_ProgramName");
                            MessageDialogs.showWarning(this.getDialog(), "upload.error.title", "upload.error.noconnection",
                                    args
                            );
                        } else if (e.getCause() instanceof FileNotFoundException ||
                                e.getCause() instanceof XMLStreamException ||
                                e.getCause() instanceof IOException) {
                            //No usable server response
                            MessageDialogs.showMessage(this.getDialog(), "upload.error.title", "upload.error.noresponse");
                        } else {
                            MessageDialogs.showMessage(this.getDialog(), "upload.error.title", "upload.error.unknown");
                        }
                    } else {

                        //Server response carries an error code
                        logger.warn("Server response indicates error. Errorcode: " + result);

                        // With no exception, the server's result code picks the message: for
                        // example, -3 gives the authentication text, and any code not listed here
                        // gives the unknown-error text.
                        switch (result) {
                            case -3:
                                MessageDialogs.showMessage(this.getDialog(), "upload.error.title", "upload.response.auth");
                                break;
                            case -4:
                                MessageDialogs.showMessage(this.getDialog(), "upload.error.title", "upload.response.locked");
                                break;
                            case -5:
                                MessageDialogs.showMessage(this.getDialog(), "upload.error.title", "upload.response.hash");
                                break;
                            case -6:
                                MessageDialogs.showMessage(this.getDialog(), "upload.error.title", "upload.response.badcontainer");
                                break;
                            case -7:
                                MessageDialogs.showMessage(this.getDialog(), "upload.error.title", "upload.response.badsds");
                                break;
                            case -1:
                                MessageDialogs.showMessage(this.getDialog(), "upload.error.title", "upload.response.servererr");
                                break;
                            default:
                                MessageDialogs.showMessage(this.getDialog(), "upload.error.title", "upload.error.unknown");
                                break;
                        }
                    }
                    break;
                case 3:
                    // Handled again as type 6 with the same result and exception. If e is null and
                    // result is at least 0, the page then counts as a success. In either case the
                    // shared tail below runs twice, once in the inner call and once here.
                    onError(6, result, e);
                    break;
                case 4:
                    MessageDialogs.showMessage(this.getDialog(), "upload.error.title", "upload.error.createste");
                    break;
                case 5:
                    MessageDialogs.showMessage(this.getDialog(), "upload.error.title", "upload.error.createprotocol");
                    break;
                case 7:
                    // Offline case: the tail is done here by hand, and the early return skips the
                    // common tail so that the options dialog opens last, after the cursor is
                    // reset.
                    setCancelEnabled(true);
                    ((UploadDialog) getDialog()).updateButtons();
                    WaitCursor.setWaiting(getDialog(), false);
                    ActionRegistry.get(OptionsAction.class).actionPerformed(new ActionEvent(this, 0, null));
                    return;
            }
        }
        setCancelEnabled(true);
        ((UploadDialog) getDialog()).updateButtons();
        WaitCursor.setWaiting(getDialog(), false);
    }

    private void showProgress(int state) {
        // Starts from an empty strip and a label with no border, so switching from success or
        // failure back to a text-only state leaves no icon or spacing behind.
        getProgressPanel().removeAll();
        getStatusLabel().setBorder(new EmptyBorder(0, 0, 0, 0));

        switch (state) {
            case 5:
                getStatusLabel().setText("upload.progress.protocol");
                getProgressPanel().setPreferredSize(new Dimension(getStatusLabel().getPreferredSize().width, 34));
                getProgressPanel().add(getStatusLabel());
                break;
            case 4:
                getStatusLabel().setText("upload.progress.sterk");
                getProgressPanel().setPreferredSize(new Dimension(getStatusLabel().getPreferredSize().width, 34));
                getProgressPanel().add(getStatusLabel());
                break;
            case STATE_SUCCESS:
                getStatusLabel().setText("upload.progress.success");
                getStatusLabel().setBorder(new EmptyBorder(0, 0, 0, 10));
                // Width is the label's width plus 10 for the right border plus 32 for the icon.
                // For example, a label 150 wide gives a strip 192 wide and 34 high.
                getProgressPanel().setPreferredSize(new Dimension(getStatusLabel().getPreferredSize().width + 10 + 32, 34));
                getProgressPanel().add(getStatusLabel());
                getProgressPanel().add(getSuccessPanel());
                break;
            case STATE_FAILURE:
                getStatusLabel().setText("upload.progress.failure");
                getStatusLabel().setBorder(new EmptyBorder(0, 0, 0, 10));
                getProgressPanel().setPreferredSize(new Dimension(getStatusLabel().getPreferredSize().width + 10 + 32, 34));
                getProgressPanel().add(getStatusLabel());
                getProgressPanel().add(getErrorPanel());
                break;
            case 1:
                getStatusLabel().setText("upload.progress.data");
                getProgressPanel().setPreferredSize(new Dimension(getStatusLabel().getPreferredSize().width, 34));
                getProgressPanel().add(getStatusLabel());
                break;
            case 2:
                getStatusLabel().setText("upload.progress.upload");
                getProgressPanel().setPreferredSize(new Dimension(getStatusLabel().getPreferredSize().width, 34));
                getProgressPanel().add(getStatusLabel());
                break;
        }

        // Revalidates both the strip and the page, because the strip's preferred size changed and
        // the centred row must be laid out again. Any state not handled by the switch leaves the
        // strip empty.
        getProgressPanel().validate();
        validate();
    }

    private class UploadAction extends BaseAction {

        public UploadAction() {
            putValue(Action.NAME,
                    I18n.getInstance().getString(
                            "upload.startupload.button"
                    )
            );
        }

        protected void perform(ActionEvent ae) {
            // Inputs and Cancel stay locked while the transmission runs. updateButtons pushes the
            // new Cancel state to the dialog's buttons.
            getPasswordField().setEnabled(false);
            getUploadButton().setEnabled(false);
            getShowDeclarationButton().setEnabled(false);
            setCancelEnabled(false);
            ((UploadDialog) getDialog()).updateButtons();

            // The same lazy setup appears in ShowDeclarationAction, so whichever button is used
            // first fetches the uploader and registers the listener.
            if (dataContainer == null) {
                dataContainer = ((UploadDialog) getDialog()).getUploader();
                dataContainer.setListener(Step1Panel.this);
            }
            // The passcode value is copied into a String and set anew on every attempt, so a retry
            // sends the corrected number.
            dataContainer.setReferenceNumber(new String(getPasswordField().getValue()));

            // When the main frame's connection settings say offline, no thread starts; onError
            // type 7 marks failure and opens the options.
            if (Start.getInstance().getMainFrame().getConnectionSettings().isOffline()) {
                onError(7, 0, null);
            } else {
                // The uploader runs on its own thread so the page stays responsive. Its progress
                // comes back through this page's listener methods.
                WorkerThread thread = new WorkerThread(
                        dataContainer, "GR Transmission-Thread"
                );
                showProgress(1);
                WaitCursor.setWaiting(getDialog(), true);
                thread.start();
            }
        }
    }

    private class ShowDeclarationAction extends BaseAction {

        public ShowDeclarationAction() {
            putValue(Action.NAME,
                    I18n.getInstance().getString(
                            "upload.step1.showSteuererklaerung"
                    )
            );
        }

        protected void perform(ActionEvent ae) {

            // Disabled while the file is created and opened, then re-enabled when the runnable
            // finishes.
            getShowDeclarationButton().setEnabled(false);

            if (dataContainer == null) {
                dataContainer = ((UploadDialog) getDialog()).getUploader();
                dataContainer.setListener(Step1Panel.this);
            }

            // The PDF is created only when no file is set or the set file no longer exists on
            // disk; an existing file is reused.
            if (dataContainer.getDeclarationFile() == null || !dataContainer.getDeclarationFile().exists()) {
                dataContainer.createDeclarationPdf();
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    new FileOpener().open(dataContainer.getDeclarationFile(), true);
                    getShowDeclarationButton().setEnabled(true);
                }
            };

            // The runnable is run directly on the calling thread rather than handed to a thread,
            // so the button is re-enabled as soon as open returns.
            runnable.run();
        }
    }
}

/*
 * Shows an installer panel where the user enters a data server host and port, checks the entry
 * before the installer moves on, and can probe the server on demand. setupUI builds the Swing
 * controls from installer variables and, optionally, localized strings. The test button goes
 * through actionPerformed to testConnection, whose result picks the ok or not-ok message shown in
 * a modal dialog. okToContinue writes an accepted host and port back to the HOST and PORT
 * variables, which setupUI reads as the field defaults. Both setupUI and okToContinue refuse any
 * installer UI mode other than SWING.
 */
package ch.talterio.jastine.pub.gr.jur.install;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class ServerAddressPanel extends CustomCodePanel implements ActionListener {

  /**
   * Raw value of $CP_LOCALES_ENABLE$; only the text "true", in any case, switches the texts to
   * localized properties.
   */
  private String CP_Locales;

  private JLabel labelprompt;
  private JLabel labelHost;
  private JLabel labelPort;
  private JTextField tfHost;
  private PortField tfPort;
  private JButton btnTest;

  private String title;
  private String label_host;
  private String label_port;
  private String prompt;
  private String defaultHost;
  private String defaultPort;
  private String messageTitle;
  private String messageTextOk;
  private String messageTextNok;

  /**
   * Set once the controls are built, so a later setupUI call clears them first instead of adding a
   * second set.
   */
  private boolean isSetup = false;

  CustomCodePanelProxy ccpp;

  GUIAccess gui;
  Frame frame;

  public boolean setupUI(CustomCodePanelProxy ccpp) {
    System.out.println("ServerConnectionTest...");

    // if we are being run after having been first run, then we need to remove all of our
    // components first.
    if (isSetup)
      removeAll();

    // The frame supplies the font and foreground colour copied onto the labels and the button, so
    // it must be read before any control is created.
    gui = (GUIAccess) ccpp.getService(GUIAccess.class);
    frame = gui.getFrame();
    this.ccpp = ccpp;


    // Ermitteln der globalen Settings.

    CP_Locales = ccpp.substitute("$CP_LOCALES_ENABLE$");
    defaultHost = ccpp.substitute("$HOST$");
    defaultPort = ccpp.substitute("$PORT$");

    // setzen der Default Werte (falls keine Text angegeben wird)

    label_host = "Host";
    label_port = "Port";
    title = "Define data server";
    prompt = "Server address and port:";
    messageTitle = "Test connection";
    messageTextOk = "Connection ok";
    messageTextNok = "Connection not ok";

    // The English texts above stay in effect unless localization is enabled; when it is, each of
    // the seven texts is replaced by its property value.
    if (CP_Locales.equalsIgnoreCase("true")) {
      // Read in the appropriate properties based on the language setting for this
      // installer
      label_host = ccpp.getValue("ServerConnectionTest.HOST_LABEL");
      label_port = ccpp.getValue("ServerConnectionTest.PORT_LABEL");
      title = ccpp.getValue("ServerConnectionTest.SERVERADDRESS_TITLE");
      prompt = ccpp.getValue("ServerConnectionTest.SERVERADDRESS_PROMPT");
      messageTitle = ccpp.getValue("ServerConnectionTest.MSG_CONNECT_TEST");
      messageTextOk = ccpp.getValue("ServerConnectionTest.MSG_CONNECT_TEST_OK");
      messageTextNok = ccpp.getValue("ServerConnectionTest.MSG_CONNECT_TEST_NOK");
    }

    GridBagLayout gb = new GridBagLayout();
    // One constraints object is reused for every control, so settings that are not reassigned,
    // such as fill BOTH and anchor CENTER, carry over from the prompt to all later controls.
    GridBagConstraints c = new GridBagConstraints();
    this.setLayout(gb);

    if (ccpp.substitute("$INSTALLER_UI$").equalsIgnoreCase("SWING")) {
      System.out.println("ServerConnectionTest UI : " + ccpp.substitute("$INSTALLER_UI$"));

      // controls for Prompt
      labelprompt = new JLabel(prompt, SwingConstants.CENTER);
      labelprompt.setFont(new Font(frame.getFont().getName(), Font.BOLD, frame.getFont().getSize()));
      labelprompt.setForeground(frame.getForeground());

      c.fill = c.BOTH;
      c.weightx = 0.0;
      c.gridx = 0;
      c.gridy = 0;
      // The prompt spans rows 0 to 4 and both columns, so the host, port and button rows start at
      // 6, 8 and 10; labels sit in column 0 and fields in column 1.
      c.gridheight = 5;
      c.gridwidth = 2;
      c.insets = new Insets(20, 0, 30, 0);
      c.anchor = c.CENTER;
      gb.setConstraints(labelprompt, c);
      this.add(labelprompt);

      // controls for host
      labelHost = new JLabel(label_host);
      labelHost.setFont(frame.getFont());
      labelHost.setForeground(frame.getForeground());

      c.weightx = 0.0;
      c.gridx = 0;
      c.gridy = 6;
      c.gridheight = 1;
      c.gridwidth = GridBagConstraints.RELATIVE;
      c.insets = new Insets(20, 5, 0, 10);
      gb.setConstraints(labelHost, c);
      this.add(labelHost);

      tfHost = new JTextField(20);
      tfHost.setText(defaultHost);
      tfHost.setMargin(new Insets(2, 3, 2, 3));

      c.gridx = 1;
      c.gridy = 6;
      c.gridheight = 1;
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.insets = new Insets(20, 10, 0, 5);
      gb.setConstraints(tfHost, c);
      this.add(tfHost);

      // controls for port
      labelPort = new JLabel(label_port);
      labelPort.setFont(frame.getFont());
      labelPort.setForeground(frame.getForeground());

      c.weightx = 0.0;
      c.gridx = 0;
      c.gridy = 8;
      c.gridheight = 1;
      c.gridwidth = GridBagConstraints.RELATIVE;
      c.insets = new Insets(20, 5, 0, 10);
      gb.setConstraints(labelPort, c);
      this.add(labelPort);

      // PortField accepts only digit characters, so the port text can be empty but never holds
      // letters.
      tfPort = new PortField(20);
      tfPort.setText(defaultPort);
      tfPort.setMargin(new Insets(2, 3, 2, 3));

      c.gridx = 1;
      c.gridy = 8;
      c.gridheight = 1;
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.insets = new Insets(20, 10, 0, 5);
      gb.setConstraints(tfPort, c);
      this.add(tfPort);

      // controls for button
      btnTest = new JButton(messageTitle);
      btnTest.addActionListener(this);
      btnTest.setFont(frame.getFont());

      c.weightx = 0.0;
      c.gridx = 0;
      c.gridy = 10;
      c.gridheight = 1;
      c.gridwidth = GridBagConstraints.RELATIVE;
      c.insets = new Insets(20, 5, 0, 10);
      gb.setConstraints(btnTest, c);
      this.add(btnTest);

      System.out.println("layout: " + gb.toString());

      isSetup = true;
    } else {
      System.err.println("ServerConnectionTest: Invalid INSTALL_UI setting");
      // Any UI mode other than SWING, compared case-insensitively, builds nothing and reports that
      // the panel could not be set up.
      return false;
    }
    return true;
  }

  /**
   * Display's a standard dialog window with user-specified message
   */
  public void getOkWindow(String message) {
    ZGStandardDialog zgDialog = new ZGStandardDialog(frame,message,"");
    zgDialog.setTitle(messageTitle);
    zgDialog.setDefaultButtonLabel("OK");
    // Modal, so show blocks until the user closes the dialog, and the test button cannot be
    // pressed again in the meantime.
    zgDialog.setModal(true);
    zgDialog.show();
    int sel = zgDialog.getLastButtonPressed();
    if(sel==1) zgDialog.dispose();
  }

  public void panelIsDisplayed() {
    // Do nothing
  }

  /**
   * Check input before proceeding to the next step of installation-process
   */
  public boolean okToContinue() {
    String pass1 ="";
    String pass2 ="";

    // Outside SWING mode the fields were never created, so both values stay empty and the check
    // below refuses to continue.
    if (ccpp.substitute("$INSTALLER_UI$").equalsIgnoreCase("SWING")) {
      pass1 = tfHost.getText();
      pass2 = tfPort.getText();
    } else {
      System.err.println("ServerConnectionTest: Invalid INSTALL_UI setting");
    }

    // Rejects an empty host, the literal host localhost in any case, and an empty port; the port
    // is not range-checked here, so 99999 passes.
    if (pass1.equals("") || pass1.equalsIgnoreCase("localhost") || pass2.equals("")) {
      return false;
    }

    // Only an accepted entry reaches these variables, so a rejected one leaves the previous HOST
    // and PORT values untouched.
    ccpp.setVariable("HOST", pass1);
    ccpp.setVariable("PORT", pass2);

    return true;
  }

  /**
   * Retrieves setup panel's title
   */
  public java.lang.String getTitle() {
    return title;
  }

  /*******************************************************Action Listener */
  public void actionPerformed(ActionEvent ae) {
        // Runs on the event thread, so the panel stays unresponsive for the whole probe, which can
        // last at least as long as the read timeout.
        if (testConnection()) {
          getOkWindow(messageTextOk);
        } else {
          getOkWindow(messageTextNok);
        }
    }

  /****************************************************** Connection test */
  private boolean testConnection() {
    // Every return path below restores the default cursor, including the early return on a bad
    // port.
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Socket socket;
    boolean result;

    String host = tfHost.getText();
    String txtPort = tfPort.getText();
    int port;
    try {
      // An empty port field, or a number too large for an int, fails here; a value that parses but
      // lies outside 0 to 65535 fails later, when the socket is created, and ends in the generic
      // catch.
      port = (new Integer(txtPort)).intValue();
      socket = null;
    } catch(NumberFormatException ae) {
      this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      return false;
    }
    try {
      InetAddress hostAddress = InetAddress.getByName(host);
      socket = new Socket(hostAddress,port);
      // Each read waits at most ten seconds; a silent server raises a timeout, which is an
      // IOException, so the test fails.
      socket.setSoTimeout(10000);
      InputStream in = socket.getInputStream();
      OutputStream out = socket.getOutputStream();
      StringBuffer cmd = new StringBuffer();
      String data = "";
      int c = -1;
      // Collects the characters of the first line the server sends and drops carriage returns; a
      // newline ends the line, and reaching end of stream first leaves the result false.
      while(((c = in.read()) != -1)) {
        switch(c) {
          case '\r': continue;
          case '\n': data = cmd.toString();	break;
          default: cmd.append((char) c); continue;
        }
        // Only the first complete line is judged: for example, the server sending JSTP 1.0 READY
        // followed by CR LF passes, and any other first line breaks out of the loop with a failed
        // result.
        if("JSTP 1.0 READY".equalsIgnoreCase(data)) {
          // Ends the session before closing; the finally block closes the socket again, which has
          // no further effect on an already closed socket.
          out.write("QUIT\r\n".getBytes());
          socket.close();
          result = true;
          this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          return result;
        } else {
          break;
        }
      }
      result = false;
        } catch (UnknownHostException uhe) {
          result = false;
        } catch (SocketException se) {
          result = false;
        } catch (IOException ioe) {
          result = false;
        } catch (Exception e) {
          result = false;
        } finally {
          try {
            // socket is still null when the host lookup or the connect fails, so this call throws
            // and the empty catch swallows it.
            socket.close();
          } catch (Exception ignore) {}
        }
    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    return result;
  }

  /****************************************************** Port-Number-Field */
  private class PortField extends JTextField {

    public PortField() {
    }
    public PortField(int columns) {
      super(columns);
    }
    /**
     * Swaps in a document that filters every insertion, which covers typing, pasting and setText
     * alike, including the default port set in setupUI.
     */
    protected Document createDefaultModel() {
      return new DigitDocument();
    }

    private class DigitDocument extends PlainDocument {
      public void insertString(int offs, String str, AttributeSet attributes)
          throws BadLocationException
      {
        if (str == null) {
          return;
        }
        // Inserts the text one character at a time and stops at the first non-digit, keeping the
        // digits already inserted; pasting 80a1 leaves 80.
        char[] digit =  str.toCharArray();
        for (int i = 0; i < digit.length; i++) {
          if (digit[i] < '0' || digit[i] > '9') {
            return;
          } else {
            super.insertString(offs + i, new String(new char[]{digit[i]}), attributes);
          }
        }
      }
    }
  }
}

/*
 * Modal dialog, owned by another StandardDialog, that shows an info text and a link which opens
 * the desktop mail client with a prepared support message. Clicking the link runs sendEmail, which
 * reads the surname and first name fields and the ancillary page's selected name from the owning
 * MasterDataDialog. It builds a mailto URI from resource texts and asks java.awt.Desktop to open
 * it, showing a warning message instead when that fails or is not supported.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jastine.pub.gr.nat.masterdata.MasterDataDialog;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.LinkButton;
import ch.talterio.jfw.gui.StandardDialog;
import ch.talterio.jfw.gui.TextLabel;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Dialog all'apertura dell'email client
 */

public class SupportEMailDialog extends StandardDialog  {
    static final Logger LOGGER = Logger.getLogger("jastine.pub.gr.nat.dialoge.DlgSupportEMail"); //$NON-NLS-1$
	/**
	 * Owner dialog; sendEmail casts it to MasterDataDialog, so any other owner fails with a
	 * ClassCastException when the link is clicked.
	 */
	StandardDialog parent = null;
    /**
     * Genera finestra di dialogo.
     */
    public SupportEMailDialog(StandardDialog frame) {
        // Empty title, and OK is the only button.
        super(frame, "", true); //$NON-NLS-1$
        setModal(true);
        this.parent = frame;
        setResizable(false);
        setButtons(OK);
        buildLayout();
        pack();
    }

    
    /**
     * Crea il layout di base (avvisi e link)
     */
    private void buildLayout(){
        // Top Panel
    	BasePanel top = new BasePanel();
    	top.setLayout(new GridBagLayout());
    	// A fixed preferred size keeps the info area at 500 by 200 whatever the length of the
    	// text.
    	top.setPreferredSize(new Dimension(500,200));
        // Bottom Panel
        BasePanel buttonPanel = new BasePanel();
        buttonPanel.setLayout(new GridBagLayout());
        
        GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridwidth = 10;
        gbc.weightx = 1;
        
        top.add(new TextLabel(ch.talterio.jfw.Resources.getInstance().getText("_DlgSteuergemeindeInfo")),gbc); //$NON-NLS-1$
        LinkButton link = new LinkButton("_DlgSteuergemeindeSendMail"); //$NON-NLS-1$
        link.addActionListener((new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					sendEmail();
				}
        }));
        GridBagConstraints gbc2 = new GridBagConstraints();
		gbc2.fill = GridBagConstraints.HORIZONTAL;
	    gbc2.anchor = GridBagConstraints.WEST;
		// Left and right insets of 150 keep the horizontally filled link away from both edges of
		// the button panel.
		gbc2.insets = new Insets(2, 150, 2, 150);
		gbc2.gridwidth = 10;
		gbc2.weightx = 1;
        buttonPanel.add(link,gbc2);
        this.getContentPane().add(top, BorderLayout.NORTH);
        this.getContentPane().add(buttonPanel, BorderLayout.CENTER);
    }

    public boolean onOk() {
        return true;
    }
	
    /**
     * Apertura del default email client con una stringa mailto:.
	 * Componiamo manualmente il mailto
     */
    public void sendEmail(){
		MasterDataDialog dialogParent = (MasterDataDialog) parent; 
		String sn = dialogParent.getPersonalData().getNameField().getText();
		String vn = dialogParent.getPersonalData().getVornameField().getText();
		String gmd = dialogParent.getAncillaryPage().getSelectedName();
    	String t  = ""; //$NON-NLS-1$
    	// The subject suffix is built from the non-empty parts, e.g. surname X, first name Y and
    	// selected name Z give "X Y, Z"; with only the first name it becomes " Y" with a leading
    	// space.
    	if (!sn.isEmpty()) t = sn;
    	if (!vn.isEmpty())  t = t + " " + vn; //$NON-NLS-1$
    	if (!gmd.isEmpty())  t = t + ", " + gmd; //$NON-NLS-1$
    	String address = ch.talterio.jfw.Resources.getInstance().getText("_DlgSteuergemeindeMail"); //$NON-NLS-1$
    	String subject = ch.talterio.jfw.Resources.getInstance().getText("_DlgSteuergemeindeBetreff") + ": " + t; //$NON-NLS-1$ //$NON-NLS-2$
    	String body = ""; //$NON-NLS-1$
		// Costruiamo il Mailto
		try {
			// All three parts are form-encoded in UTF-8, where a space becomes +; if UTF-8 were
			// unavailable, the error is logged and no mail client is opened.
			address = URLEncoder.encode(address,"UTF-8"); //$NON-NLS-1$
			subject = URLEncoder.encode(subject,"UTF-8"); //$NON-NLS-1$
			body = URLEncoder.encode(body,"UTF-8"); //$NON-NLS-1$
			
		} catch (UnsupportedEncodingException e) {
	    	LOGGER.error("Encoding-Problem", e); //$NON-NLS-1$
			return;
		}
		// For a subject "S: X Y" the URI first holds S%3A+X+Y, and the next step turns it into
		// S%3A%20X%20Y; literal plus signs were already encoded as %2B, so only spaces are
		// affected.
		String uri = String.format("mailto:%1$s?subject=%2$s&body=%3$s", address, subject, body); //$NON-NLS-1$
		// URLEncode does not convert spaces to %20, but to +
		// We replace the + with %20
		uri = uri.replaceAll("\\+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Apriamo M Client
		LOGGER.info("Sende E-Mail: " //$NON-NLS-1$
						+ uri);
		// Without desktop mail support the user gets a message instead of an exception.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
		 // A malformed URI and a failure to start the client are both logged and reported with the
		 // _EMailClientError message, and the method then returns normally.
		 try {
		     Desktop.getDesktop().mail(new URI(uri));
		 } 
		 catch (IOException ex) {
		    LOGGER.warn("Kann EMail-Client nicht öffnen", ex); //$NON-NLS-1$
		    MessageUtil.show(this, Integer.toString(2021) , "_EMailClientError", JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION); //$NON-NLS-1$
		 } 
		 catch (URISyntaxException ex) {
		   LOGGER.warn("Kann EMail-Client nicht öffnen", ex); //$NON-NLS-1$
		   MessageUtil.show(this, Integer.toString(2021) , "_EMailClientError", JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION); //$NON-NLS-1$
		 }
		}
		else{
		   // Shown when the platform has no Desktop or no MAIL action.
		   MessageUtil.show(this, Integer.toString(2021) , "_EMailClientNotSupported", JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION); //$NON-NLS-1$
		}
    }


}

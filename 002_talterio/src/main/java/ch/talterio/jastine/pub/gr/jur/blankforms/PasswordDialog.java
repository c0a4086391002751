/*
 * Modal dialog asking for one password of at most 20 characters. onOk returns true only when
 * PasswordEncoder.accept accepts the entry; otherwise it shows an error box and returns false.
 */
package ch.talterio.jastine.pub.gr.jur.blankforms;

import ch.talterio.jastine.persistence.document.TaxDocument;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.TextFieldUtil;
import ch.talterio.jfw.gui.PasswordInput;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.security.PasswordEncoder;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;

public class PasswordDialog extends BaseDialog {

	private GridBagConstraints labelConstraints = new GridBagConstraints();

	private GridBagConstraints fieldConstraints = new GridBagConstraints();

	private BasePanel panel = new BasePanel();

	private PasswordInput passwordField = new PasswordInput();

	public PasswordDialog( JFrame parent, TaxDocument doc ) {
		super( parent, "_PasswortDialog", true );
		this.setResizable( false );
		this.setButtons(OK | CANCEL);
		buildLayout();
		limitLength();
		pack();
	}


	private void buildLayout() {
		labelConstraints.fill = GridBagConstraints.HORIZONTAL;
		labelConstraints.anchor = GridBagConstraints.WEST;
		labelConstraints.insets = new Insets( 2, 2, 2, 2 );

		// Field constraints keep the default fill NONE, so the title and the password field keep
		// their preferred width instead of stretching.
		fieldConstraints.insets = new Insets( 5, 2, 5, 2 );
		fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
		fieldConstraints.weightx = 1.0;

		panel.setLayout( new GridBagLayout() );
		TextLabel title = new TextLabel( "_PasswortEingabe" );
		// The title is added while fieldConstraints still has the default CENTER anchor.
		// GridBagLayout copies constraints on add, so setting WEST afterwards affects only the
		// password field and the title stays centred.
		panel.add( title , fieldConstraints);
		fieldConstraints.anchor = GridBagConstraints.WEST;
		panel.add( new TextLabel( "_Passwort" ), labelConstraints );
		panel.add( passwordField, fieldConstraints );
		getContentPane().add( panel, BorderLayout.CENTER );
	}


	private void limitLength() {
		TextFieldUtil.setMaxLength( passwordField, 20 );
	}


	@Override
	public boolean onOk() {
		PasswordEncoder validator = new PasswordEncoder();
		validator.accept( new String( passwordField.getPassword() ) );
		if ( !validator.accept( new String( passwordField.getPassword()) )  ) {
			MessageBox.showError( this, "_PasswortAendern", "_FalschesPasswort" );
			return false;
		}

		return true;
	}
}

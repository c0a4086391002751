/*
 * Modal dialog for entering a new password twice. On OK the entries must match, and an empty new
 * password is then accepted with no further step. A non-empty one must pass
 * PasswordEncoder.accept; after that its plain text is kept for getPassword and its encoded form
 * is stored in the current document.
 */
package ch.talterio.jastine.pub.gr.jur.blankforms;

import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.address.CompanyRegistrationDialog;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.TextFieldUtil;
import ch.talterio.jfw.gui.PasswordInput;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.security.PasswordEncoder;
import ch.talterio.jfw.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Dialog to change the password
 * 
 */
public class PasswordChangeDialog extends BaseDialog {

	private GridBagConstraints labelConstraints = new GridBagConstraints();
	private GridBagConstraints fieldConstraints = new GridBagConstraints();
	private BasePanel panel = new BasePanel();
	private PasswordInput newPasswordField = new PasswordInput();
	private PasswordInput confirmPasswordField = new PasswordInput();
	
	private String password;

	/**
	 * Constructor for the PasswordChangeDialog object
	 * 
	 * @param parent FirmDataDialog
	 */
	public PasswordChangeDialog( CompanyRegistrationDialog parent ) {
		super( parent, "_PasswortAendern" );
		this.setResizable( false );
		this.setModal( true );
		this.setButtons( OK | CANCEL );
		buildLayout();
		limitLength();
		pack();
	}

	private void buildLayout()
	{
		labelConstraints.fill = GridBagConstraints.HORIZONTAL;
		labelConstraints.anchor = GridBagConstraints.WEST;
		labelConstraints.insets = new Insets( 2, 2, 2, 2 );

		fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		fieldConstraints.anchor = GridBagConstraints.WEST;
		fieldConstraints.insets = new Insets( 2, 2, 2, 2 );
		fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
		fieldConstraints.weightx = 1.0;

		panel.setLayout( new GridBagLayout() );
		panel.add( new TextLabel( "_NeuesPasswort" ), labelConstraints );
		panel.add( newPasswordField, fieldConstraints);
		panel.add( new TextLabel( "_BestaetigungNeuesPasswort" ), labelConstraints );
		panel.add( confirmPasswordField, fieldConstraints );
		getContentPane().add( panel, BorderLayout.CENTER );
	}
	
	private void limitLength(){
		// Only the new-password field is capped at 20 characters, so a longer confirmation cannot
		// match and leads to the mismatch error.
		TextFieldUtil.setMaxLength(newPasswordField, 20);
	}

	@Override
	public boolean onOk() { 
		String newPasswordValue = new String (newPasswordField.getPassword());
		// Comparing before the empty check means a blank new password with a non-blank
		// confirmation is still reported as a mismatch.
		if( !StringUtil.isEqual(newPasswordValue, new String(confirmPasswordField.getPassword()))){
			MessageBox.showError(this, "_ProgramName", "_FalschesNeuesPasswort");
			return false;
		}
			
		// Returns before any encoding, so the document is not changed and password keeps its
		// earlier value, null for a fresh dialog.
		if( !StringUtil.hasText(newPasswordValue) ) return true;
		
		PasswordEncoder validator = new PasswordEncoder();
		if( !validator.accept(newPasswordValue)){
			MessageBox.showError(this, "_ProgramName", "_UngueltigesPasswort");
			return false;
		}
        password = newPasswordValue;
        // getEncoded is read only after accept has returned true on the same encoder.
        Start.getInstance().getCurrentDocument().setPassword(validator.getEncoded());
		
		return true; 
	}
	
	/**
	 * Null until onOk has accepted a non-empty password.
	 */
	public String getPassword(){ return password; }

}

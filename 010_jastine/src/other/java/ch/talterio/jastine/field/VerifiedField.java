package ch.talterio.jastine.field;

import ch.talterio.jastine.gui.form.field.spec.FormContainer;
import ch.talterio.jfw.component.FieldNavigator;
import ch.talterio.jfw.component.FormTextBox;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.InputVerifier;

/**
 * Custom field with a TextField components which allows the setting
 * of an InputVerifier.
 */
public class VerifiedField extends FormTextBox 
   implements FormContainer,FieldNavigator {

   /**
    * Retrieves the text of the text field.
    * 
    * @return current text
    */
   public Object getValue() {
	  // The value is the raw text of the embedded text field, not a parsed value.
	  return( ( FormTextBox )this ).getTextField().getText();
   }

   /**
    * Validates the field through its parent and clears the dirty state.
    * 
    * @return <i>true</i> if the field value is valid
    */
   public boolean commitAndValidate() {
	  // Validation is delegated to the parent navigator; with no navigator parent the field is
	  // always valid and stays dirty.
	  if( getParent() instanceof FieldNavigator ) {
	     if( ( ( FieldNavigator )getParent() ).commitAndValidate() ) {
	        // The dirty state is cleared only after the parent accepted the value.
	        setDirty( false );
	     }
	     else return false;
	  }
	  return true;
   }
   
   /**
    * Advance focus to next element.
    */
   public void advance() {
      if( getParent() instanceof FieldNavigator ) ( ( FieldNavigator )getParent() ).advance();
   }

   /**
    * Retreat focus to previous element
    */
   public void retreat() {
      if( getParent() instanceof FieldNavigator ) ( ( FieldNavigator )getParent() ).retreat();
   }

   /**
    * Sets the InputVerifier.
    * 
    * @param iv input verifier to associate
    */
   public void setInputVerifier( InputVerifier iv) {
      ( ( FormTextBox )this ).getTextField().setInputVerifier( iv );
   }
    
   /**
    * Retrieves the InputVerifier.
    * 
    * @return input verifier object
    */
   public InputVerifier getInputVerifier() {
      // The verifier lives on the inner text field, so it runs when focus leaves that field, not
      // this wrapper.
      return ( ( FormTextBox )this ).getTextField().getInputVerifier();
   }

   /**
    * Retrieves the component with the given index.
    * 
    * @param y index of the component
    * @return this field for index 0, the text field for index 1, otherwise <i>null</i>
    */
   public Component getChildAt( int y ) {
      // Index 0 is this field, index 1 the inner text field; focus handling can reach both.
      return 0 == y ? ( Component )this : 1 == y ? ( ( FormTextBox )this ).getTextField() : null;
   }

   public boolean acceptsFocus() {
	  return true;
   }

   public boolean isCellEditable() {
	  return true;
   }

   public boolean containsCell( int x, int y ) {
      // Same rule as the other cells: both coordinates must be at least 5.
      return x >= 5 ? y >= 5 : false;
   }
   
   public Insets getCellInsets() {
      return new Insets( 0, 0, 0, 0 );
   }
}

package ch.talterio.jastine.field;

import ch.talterio.jastine.gui.form.field.spec.FormContainer;
import ch.talterio.jfw.component.FieldNavigator;
import ch.talterio.jfw.component.FormComboBox;
import ch.talterio.jfw.component.FormTextField;
import ch.talterio.jfw.model.KeyItem;
import ch.talterio.jfw.model.KeyItemModel;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.ComboBoxModel;
import javax.swing.border.EmptyBorder;

/**
 * Custom combo cell component.
 */
public class ComboCell extends FormComboBox
   implements FormContainer {
   //================================================================= Members
   private boolean required = true;
   /**
    * Starts true so the first model set or required change inserts the blank item.
    */
   private boolean modelChanged = true;

   /**
    * Custom UI delegate id; a UI class must be registered under this id in the look-and-feel
    * defaults.
    */
   private static final String uiClassId = "JstFormCompComboBoxUI";

   //================================================================ Methods
   /**
    * Constructs a new ComboCell.
    */
   public ComboCell() {
      ( ( FormTextField )getEditor().getEditorComponent() ).setBorder
         ( new EmptyBorder( 0, 1, 0, 1 ) );
   }

   /**
    * Retrieves the UI class ID name.
    * 
    * @return UI class ID name
    */
   public String getUIClassID() {
      return uiClassId;
   }
   
   /** 
    * Retrieves the value of this cell.
    * 
    * @return value of this cell
    */
   public Object getValue() {
      // In keyed mode a key below 1 means no selection and gives null; key 3 gives 3.0.
      if( isKeyed() ) {
         int v = getSelectedKey();
         return v < 1 ? null : new Double( v );
      }
      return getSelectedValue();
   }

   /**
    * Handles all active events
    * 
    * @param event item event to be proceeded
    */
   public void itemStateChanged( ItemEvent event ) {
      super.itemStateChanged( event );
      // Only a FormCellSpec parent triggers commit, and it is cast to FieldPanel, so it must be
      // both.
      if( isDirty() && getParent() instanceof FormCellSpec ) {
         if( ( ( FieldPanel )getParent() ).commitAndValidate() ) {
            advance();
         }
         else retreat();
      }
   }

   /**
    * Indicates if the field value is valid or not.
    * @return <i>true</i> if the field value is valid
    */
   public boolean commitAndValidate() {
      if( getParent() instanceof FieldNavigator ) {
         if( ( ( FieldNavigator )getParent() ).commitAndValidate() ) {
            setDirty( false );
         }
         else return false;
      }
      return true;
   }

   /**
    * Sets the data model for ComboBox.
    * 
    * @param model data model for ComboBox
    */
   public void setModel( ComboBoxModel model ) {
      super.setModel( model );
      // A new model is always synced with the required flag.
      modelChanged = true;
      syncBlankItem();
   }

   /**
    * Command for settings required attribute.
    * 
    * @param required <i>true</i>, if value is required
    */
   public void setRequired( boolean required ) {
     // Only a real change of the flag causes the model to be resynced.
     if( required != this.required ) {
        modelChanged = true;
     }
     this.required = required;
     syncBlankItem();
   }

   /**
    * Command for synchronizing the model with the required attribute
    */
   private void syncBlankItem() {
      if( modelChanged && getModel() instanceof KeyItemModel ) {
         KeyItemModel model = ( KeyItemModel )getModel();
         if( isRequired() ) {
            // A required combo gets a blank key-0 item at index 0, also when the model is empty.
            if( model.getSize() == 0 ||
                ( ( KeyItem )model.getElementAt( 0 ) ).getKey() != 0 ) {
               model.insertItemAt( new KeyItem(), 0 );
            }
         }
         else {
            // An empty model has no blank item to remove.
            if( model.getSize() > 0 &&
                ( ( KeyItem )model.getElementAt( 0 ) ).getKey() == 0 ) {
               model.removeItemAt( 0 );
            }
         }
         modelChanged = false;
      }
   }

   /**
    * Indicates if this cell requires a value or not.
    * 
    * @return <i>true</i> if cell requires a value
    */
   public boolean isRequired() {
      return required;
   }

   /**
    * Retrieves the component with the given index.
    *
    * @param y index of the component
    * @return this cell for index 0, the editor component for index 1,
    *         otherwise the child component at index - 2 or <i>null</i>
    */
   public Component getChildAt( int y ) {
      if( 0 == y ) return ( Component )this;
      // Index 1 is the editor component, or null without an editor; higher indexes map to child
      // components shifted by 2.
      if( 1 == y ) return null == getEditor() ? null : getEditor().getEditorComponent();
      try {
         return getComponent( y - 2 );
      }
      catch( ArrayIndexOutOfBoundsException e ) {
         // Out-of-range indexes give null instead of an exception.
         return null;
      }
   }

   /**
    * Determines if cell accepts focus.
    * @return <i>true</i> to accept focus
    */
   public boolean acceptsFocus() {
      return true;
   }

   /**
    * Indicates if cell is editable.
    * @return <i>true</i> if cell is editable
    */
   public boolean isCellEditable() {
      return true;
   }

   /**
    * Finds out if a point is inside this FormContainer.
    *
    * @param x x-coordinate inside this FormContainer
    * @param y y-coordinate inside this FormContainer
    */
   public boolean containsCell( int x, int y ) {
      return x >= 5 ? y >= 5 : false;
   }
   
   public Insets getCellInsets() {
      return new Insets( 0, 0, 0, 0 );
   }
}

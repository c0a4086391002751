package ch.talterio.jastine.field;

import ch.talterio.jastine.gui.form.field.spec.CellPrinter;
import ch.talterio.jastine.gui.form.field.spec.FormContainer;
import ch.talterio.jfw.component.FieldNavigator;
import ch.talterio.jfw.component.FormToggleButton;
import ch.talterio.jfw.tools.Flags;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;

/**
 * Toggle cell that draws an X when selected instead of the look-and-feel check mark, unless custom
 * painting is turned off.
 */
public class CheckCell extends FormToggleButton
   implements EditorComponent,FocusPolicy,FormContainer,CellPrinter {
   //================================================================= Members
   private String       caption     = null;
   /**
    * When true, paintComponent draws the cell itself through paintCell; when false the inherited
    * toggle-button painting is used.
    */
   private boolean      customPaint = true;

   //================================================================ Methods
   /**
    * Constructs a new CheckCell.
    */
   public CheckCell() {
      setBorderPainted( true );
   }

   /**
    * Retrieves the value of this cell.
    * 
    * @return the value of this cell
    */
   public Object getValue() {
      // Selection is reported as a number, 1.0 when selected and 0.0 otherwise, never as a
      // Boolean.
      return isSelected() ? new Double( 1 ) : new Double( 0 );
   }

   /**
    * @param customPaint The customPaint to set.
    */
   public void setCustomPaint( boolean customPaint ) {
      this.customPaint = customPaint;
   }

   /**
    * @return Returns the customPaint.
    */
   public boolean isCustomPaint() {
      return customPaint;
   }

   /**
    * Handles all active actions.
    * 
    * @param event action event that needs to be handled
    */
   public void actionPerformed( ActionEvent event ) {
      super.actionPerformed( event );
      // Only a parent that is a FormCellSpec triggers commit and navigation, yet it is then cast
      // to FieldPanel, so such a parent must also be a FieldPanel or the cast throws.
      if( isDirty() && getParent() instanceof FormCellSpec ) {
         // Focus moves forward when the commit succeeds and back when it fails, so every toggle of
         // a dirty cell leaves this cell.
         if( ( ( FieldPanel )getParent() ).commitAndValidate() ) {
            advance();
         }
         else retreat();
      }
   }

   /** 
    * Renders the cell.
    * 
    * @param g graphics context
    */
   public void paintComponent( Graphics g ) {
      if( customPaint ) paintCell( g );
      else super.paintComponent( g );
      // The border is painted in both modes, after the content, so the fill never covers it.
      paintBorder( g );
   }

   /**
    * Renders the components.
    * 
    * @param g graphics context used
    */
   protected void paintCell( Graphics g ) {
      // Last pixel column and row, so the diagonals run exactly corner to corner; a 20x10 cell
      // gives x=19, y=9.
      int x = getWidth() - 1;
      int y = getHeight() - 1;
      // Opacity is forced on every paint, so the isOpaque test below always passes and the
      // background is always filled.
      setOpaque( true );
      if( isOpaque() ) {
         g.setColor( getBackground() );
         g.fillRect( 0, 0, getWidth(), getHeight() );
      }
      if( isSelected() ) {
         g.setColor( getForeground() );
         g.drawLine( 0, 0, x, y );
         g.drawLine( x, 0, 0, y );
      }
   }

   /**
    * Retrieves the caption.
    * 
    * @return caption text
    */
   public String getCaption() {
      return caption;
   }

   /**
    * Sets the caption.
    * 
    * @param caption caption text
    */
   public void setCaption( String caption ) {
      this.caption = caption;
   }

   /**
    * Indicates if the field value is valid or not.
    * 
    * @return <i>true</i> if the field value is valid
    */
   public boolean commitIfValid() {
      // A cell without a FieldNavigator parent counts as valid and stays dirty.
      if( getParent() instanceof FieldNavigator ) {
         if( ( ( FieldNavigator )getParent() ).commitAndValidate() ) {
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
    * Retreat focus to previous element.
    */
   public void retreat() {
      if( getParent() instanceof FieldNavigator ) ( ( FieldNavigator )getParent() ).retreat();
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
    * Retrieves the component with the given index.
    *
    * @param y index of the component
    * @return this cell for index 0, otherwise <i>null</i>
    */
   public Component getChildAt( int y ) {
      // The cell is its own only child; any index other than 0 yields null.
      return 0 == y ? ( Component )this : null;
   }
   
   /**
    * Finds out if a point is inside this FormContainer.
    *
    * @param x x-coordinate inside this FormContainer
    * @param y y-coordinate inside this FormContainer
    */
   public boolean containsCell( int x, int y ) {
      // Points count as inside only when both coordinates are at least 5, e.g. (5,5) is inside,
      // (4,50) is not.
      return x >= 5 ? y >= 5 : false;
   }

   /**
    * Set the value object of a CheckCell.
    * 
    * @param obj object to be evaluated
    */
   public void setValueObject( Object obj ) {
	  // Only Boolean values change the state; any other object, including null and the Double
	  // returned by getValue, is ignored.
	  if( obj instanceof Boolean )
         setChecked( ( Boolean )obj );
   }

   /**
    * Generates graphics layout for printing.
    *
    * @param g2d graphics context
    * @param fieldPanel field panel to use
    * @param page page descriptor
    */
   public void printSelection( Graphics2D g2d, FieldPanel fieldPanel, PageFormat page ) {
	   // With flag bit 512 set the panel's left-aligned text is printed instead of the X.
	   if( Flags.isSet( fieldPanel.getFlags(), FormCellSpec.FLAG_BIT_512 ) ) {
	      fieldPanel.drawTextLeft( g2d );
	   }
	   else {
          // The X is printed only when the style's line weight is exactly 1; any other weight
          // prints nothing.
          if( fieldPanel.getStyle().getLineWeight() == 1d ) {
             g2d.setStroke( new BasicStroke( 0.5f ) );
			    // Field bounds are divided by 1.3 to bring them to print scale; a field at x=130
			    // with width 26 spans 100 to 120. The vertical start is the text baseline, which
			    // is used unscaled.
			    g2d.drawLine( ( int )( fieldPanel.getFieldBounds().x / 1.3 ),
				   ( int )fieldPanel.getTextY(),
				   ( int )( fieldPanel.getFieldBounds().x / 1.3 +
				   fieldPanel.getFieldBounds().width / 1.3 ),
				   ( int )( fieldPanel.getTextY() +
				   fieldPanel.getFieldBounds().height / 1.3 ) );
			    g2d.drawLine( ( int )( fieldPanel.getFieldBounds().x / 1.3 +
				   fieldPanel.getFieldBounds().width / 1.3 ),
				   ( int )fieldPanel.getTextY(),
				   ( int )( fieldPanel.getFieldBounds().x / 1.3 ),
			       ( int )( fieldPanel.getTextY() +
				   fieldPanel.getFieldBounds().height / 1.3 ) );
	      }
	   }
   }

   public Insets getCellInsets() {
      return new Insets( 0, 0, 0, 0 );
   }
}

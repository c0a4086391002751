package ch.talterio.jastine.field;

import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.component.FormPanel;

import java.awt.Component;

/**
 * Non-focusable panel without layout manager that contains editing components.
 */
public class ContainerPanel extends FormPanel
   implements EditorComponent,Destructible {
   //================================================================= Members
   private int padding = 0;
   /**
    * Defaults: padding 0, one column, resizable, unsorted, not compact, not wrapped. This class
    * only stores these values.
    */
   private int columns = 1;
   private boolean resizable = true;
   private boolean sorted = false;
   private boolean compact = false;
   private boolean wrapped = false;

   //================================================================ Methods
   /**
    * Constructs a new ContainerPanel.
    */
   public ContainerPanel() {
      setFocusable( false );
      // Null layout: children keep the bounds set on them explicitly.
      setLayout( null );
   }

   /** 
    * Retrieves the value of this cell.
    * 
    * @return always returns null
    */
   public Object getValue() {
      // A container holds no value of its own.
      return null;
   }

   /**
    * Command that sets the padding.
    * 
    * @param padding The padding to set.
    */
   public void setPadding( int padding ) {
      this.padding = padding;
   }

   /**
    * Query that retrieves the padding.
    * 
    * @return Returns the padding.
    */
   public int getPadding() {
      return padding;
   }

   /**
    * Command that sets the columns.
    * 
    * @param columns The columns to set.
    */
   public void setColumns( int columns ) {
      this.columns = columns;
   }

   /**
    * Query that retrieves the columns.
    * 
    * @return Returns the columns.
    */
   public int getColumns() {
      return columns;
   }

   /**
    * Command that sets the resizable attribute
    * 
    * @param resizable sets true if resizable otherwise false
    */
   public void setResizable( boolean resizable ) {
      this.resizable = resizable;
   }

   /**
    * Query that indicates whether component is resizable.
    * 
    * @return <i>true</i> if component is resizable
    */
   public boolean isResizable() {
      return resizable;
   }

   /**
    * Command that sets the compact attribute.
    * 
    * @param compact sets true if compact otherwise false
    */
   public void setCompact( boolean compact ) {
      this.compact = compact;
   }

   /**
    * Query that indicates whether component is compact.
    * 
    * @return <i>true</i> if component is compact
    */
   public boolean isCompact() {
      return compact;
   }

   /**
    * Query that indicates whether component is wrapped or not.
    * 
    * @return <i>true</i> if component is wrapped
    */
   public boolean isWrapped() {
      return wrapped;
   }

   /**
    * Command that sets the wrapped attribute.
    * 
    * @param wrapped <i>true</i> active wrapped
    */
   public void setWrapped( boolean wrapped ) {
      this.wrapped = wrapped;
   }

   /**
    * Command that sets the sorted attribute.
    * 
    * @param sorted <i>true</i> active sorted
    */
   public void setSorted( boolean sorted ) {
      this.sorted = sorted;
   }

   /**
    * Query that indicates whether the container is sorted.
    * 
    * @return <i>true</i> active sorted
    */
   public boolean isSorted() {
      return sorted;
   }

   /**
    * Prepares an object for destruction.
    */
   public void destruct() {
      // The children are captured before removeAll, since removal empties the array getComponents
      // would return.
      Component [] comps = getComponents();
      removeAll();
      // Children are destroyed in reverse order, last added first; those not Destructible are just
      // removed.
      for( int i = comps.length - 1; i >= 0; --i ) {
         if( comps[ i ] instanceof Destructible ) ( ( Destructible )comps[ i ] ).destruct();
      }
   }
}

package ch.talterio.jastine.field;

import ch.talterio.jastine.AppContext;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.component.FormLabel;

/**
 * Non-focusable label component whose text is translated before display.
 */
public class StaticLabel extends FormLabel
   implements EditorComponent {
   //================================================================= Members
   private boolean opaqueFlag = false;

   //================================================================ Methods
   /**
    * Constructs a StaticLabel.
    */
   public StaticLabel() {
      // Labels never take focus, so keyboard navigation skips them.
      setFocusable( false );
      // Transparent by default, since opaqueFlag starts false.
      setOpaque( opaqueFlag );
   }

   public StaticLabel( String text ) {
      this();
      setText( text );
   }

   /** 
    * Retrieves the value of this cell.
    * 
    * @return value of this cell
    */
   public Object getValue() {
      return getText();
   }

   public void setOpaqueFlag( boolean opaque ) {
      opaqueFlag = opaque;
      setOpaque( opaqueFlag );
   }

   public boolean isOpaqueFlag() {
      return opaqueFlag;
   }

   public void setText( String text ) {
      // Every text passes through the translator for the current language, so callers supply keys
      // or source text, not display text.
      super.setPlainText( Translator.getInstance().translate( text, AppContext.getInstance().getSettings().getLanguage() ) );
   }
}

/*
 * Restricts a text field to at most 18 characters of digits and separators. A '-' is inserted at
 * offset 3 and a '.' at offsets 7, 10 and 14 whenever a digit lands there. Each inserted string is
 * processed one character at a time, and tempOffset tracks where the next character goes.
 */
package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.jfw.util.PathUtil;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Dokument für die AHV-Nummer. Nimmt nur Ziffern an und setzt die Trennzeichen ('-' an Position 3, '.' an Position
 * 7, 10 und 14) selbst ein.
 */
public class SocialNumberDocument extends PlainDocument {
   public void insertString(int offset, String str, AttributeSet a)
                     throws BadLocationException {

      // maximal 18 Zeichen inklusive Trennzeichen
      if (getLength() + PathUtil.length(str) <= 18) {
         int tempOffset = offset;

         for (int i = 0; i < PathUtil.length(str); i++) {
            String tmp = str.substring(i, i + 1);
            
            // At a separator offset, the matching separator is inserted as is, and a digit gets
            // the separator placed in front of it, advancing the offset by 2. Any other character
            // is dropped without a beep. Example: typing "1234" into an empty field stores
            // "123-4".
            if (tempOffset == 3 || tempOffset == 7 || tempOffset == 10 ||
               tempOffset == 14){
               if(tempOffset == 3) {
                  if(tmp.equals("-")) {
                     super.insertString(tempOffset, tmp, a);
                     tempOffset += 1;
                  } else if(!(tmp.compareTo("0") < 0) && !(tmp.compareTo("9") > 0)) {
                     super.insertString(tempOffset, "-" + tmp, a);
                     tempOffset += 2;
                  }
               }
               
               // After position 3 the offset is 4 or 5, so this second check never fires for the
               // same character.
               if(tempOffset == 7 || tempOffset == 10 || tempOffset == 14) {
                  if(tmp.equals(".")) {
                     super.insertString(tempOffset, tmp, a);
                     tempOffset += 1;
                  } else if(!(tmp.compareTo("0") < 0) && !(tmp.compareTo("9") > 0)){
                     super.insertString(tempOffset, "." + tmp, a);
                     tempOffset += 2;
                  }
               }
            } else {
               if (!(tmp.compareTo("0") < 0) && !(tmp.compareTo("9") > 0)) {
                  super.insertString(tempOffset, tmp, a);
                  tempOffset += 1;
               } else {
                  
                  // A non-digit outside the separator offsets beeps and drops the rest of the
                  // string. Characters already inserted remain.
                  Toolkit.getDefaultToolkit().beep();
   
                  return;
               }
            }
         }
      } else {
         Toolkit.getDefaultToolkit().beep();
      }
   }
}

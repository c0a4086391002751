/*
 * Lets the user enter a passcode as three hexadecimal groups of four characters; getValue returns
 * them as one string joined with hyphens. Each group is a PasscodeSegment with its own
 * PasscodeSegmentDocument. The document filters and uppercases typed or pasted text and passes
 * overflow and focus on to the segment linked as previous. When a group is cleared from its start,
 * focus moves to the segment linked as next. The links make previous run from west to center to
 * east, and next run back. The panel keeps a fixed size computed once from the segments.
 */
package ch.talterio.passcode;

import ch.talterio.jfw.gui.JfwLabel;
import ch.talterio.jfw.gui.JfwPanel;
import ch.talterio.jfw.widgets.JfwTextField;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

public class PasscodeField extends JfwPanel implements DocumentListener {

    /**
     * Laid out from left to right as west, center and east, with a hyphen label between each pair.
     */
    private PasscodeSegment west, center, east;
    private JfwLabel separatorLeft, separatorRight;

    private GridBagConstraints constraints = new GridBagConstraints();

    Logger log = Logger.getLogger("PasscodeField");

    public PasscodeField() {
        initComponents();
    }

    public PasscodeField(boolean textMode) {
        super(textMode);
        initComponents();
    }

    private void initComponents() {
        // Initialize segments
        west = new PasscodeSegment();
        west.setDocument(new PasscodeSegmentDocument(west));
        // Each document reports to this panel's listener methods, which only log.
        west.getDocument().addDocumentListener(this);
        // A width of 4 also sets maxLength, which is the group length the document enforces.
        west.setWidth(4);

        center = new PasscodeSegment();
        center.setDocument(new PasscodeSegmentDocument(center));
        center.getDocument().addDocumentListener(this);
        center.setWidth(4);

        east = new PasscodeSegment();
        east.setDocument(new PasscodeSegmentDocument(east));
        east.getDocument().addDocumentListener(this);
        east.setWidth(4);

        // Link segments
        west.setPrevious(center);
        center.setNext(west);
        center.setPrevious(east);
        east.setNext(center);

        separatorLeft = new JfwLabel("-");
        separatorRight = new JfwLabel("-");
        setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        // Called before the segments are added to the layout, so it uses the sizes that setWidth
        // gave them.
        updateSize();

        // Layout mit Layoutmanager
        this.setLayout(new GridBagLayout());
        Insets insets = new Insets(0, 2, 0, 2);

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0;
        constraints.insets = insets;
        constraints.fill = GridBagConstraints.NONE;
        this.add(west, constraints);
        
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.weightx = 0;
        constraints.insets = insets;
        this.add(separatorLeft, constraints);

        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.weightx = 0;
        constraints.insets = insets;
        constraints.fill = GridBagConstraints.NONE;
        this.add(center, constraints);
        
        constraints.gridx = 3;
        constraints.gridy = 0;
        constraints.weightx = 0;
        constraints.insets = insets;
        this.add(separatorRight, constraints);
        
        // East gets its own constraints object; the shared one is reused for the first four cells,
        // since GridBagLayout copies constraints when a component is added.
        GridBagConstraints eastConstraints = new GridBagConstraints();

        eastConstraints.gridx = 4;
        eastConstraints.gridy = 0;
        eastConstraints.weightx = 0;
        eastConstraints.insets = insets;
        eastConstraints.fill = GridBagConstraints.NONE;
        this.add(east, eastConstraints);

    }

    // Größe des Textfeldes aktualisieren
    private void updateSize() {
        // For example, three segments 40 px wide give 40 * 3 + 38 = 158. A zero height from west
        // falls back to 20.
        int width = (int) west.getSize().getWidth() + (int) center.getSize().getWidth() + (int) east.getSize().getWidth() + 38;
        if (width == 0)
            width = 196;
        int height = (int) west.getSize().getHeight();
        if (height == 0)
            height = 20;
        final Dimension size = new Dimension(width, height);

        // Preferred, minimum and maximum sizes are equal, so the layout keeps the panel at exactly
        // this size.
        setSize(size);
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
    }

    /**
     * Disabling the panel disables all three segments as well.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        west.setEnabled(enabled);
        center.setEnabled(enabled);
        east.setEnabled(enabled);
    }

    /**
     * The listener callbacks only log; they change neither focus nor content.
     */
    public void insertUpdate(DocumentEvent e) {
      log.debug("INSERTUPDATE "+"!INSERTUPDATE "+"!INSERTUPDATE "+"!INSERTUPDATE "+"!INSERTUPDATE !"+" \r\n");
    }
    
    public void removeUpdate(DocumentEvent e) {
        log.debug("removeUpdate "+"!removeUpdate "+"!removeUpdate "+"!removeUpdate "+"!removeUpdate !"+" \r\n");
    }
    
    public void changedUpdate(DocumentEvent e) {
        log.debug("changedUpdate "+"!changedUpdate "+"!changedUpdate "+"!changedUpdate "+"!changedUpdate !"+" \r\n");
    }

    // Textwert zusammenbauen
    public String getValue() {
        // A segment whose text cannot be read contributes an empty string, so the result always
        // has two hyphens. For example, ABCD, 12 and an empty group give ABCD-12-.
        String west_value = "";
        int east_end = west.getDocument().getLength();
        try {
            west_value = west.getDocument().getText(0, east_end).toString();
        } catch (BadLocationException e) {
            log.warn("KONNTE WERT VON WEST NICHT HOLEN!------------------------");
            e.printStackTrace();
        }
        String center_value = "";
        int center_end = center.getDocument().getLength();
        try {
            center_value = center.getDocument().getText(0, center_end).toString();
        } catch (BadLocationException e) {
            log.warn("KONNTE WERT VON CENTER NICHT HOLEN!----------------------");
            e.printStackTrace();
        }
        String east_value = "";
        int west_end = east.getDocument().getLength();
        try {
            east_value = east.getDocument().getText(0, west_end).toString();
        } catch (BadLocationException e) {
            log.warn("KONNTE WERT VON EAST NICHT HOLEN!------------------------");
            e.printStackTrace();
        }
        return west_value + "-" + center_value + "-" + east_value;
    }


    /**
     * A text field sized for its group, holding the previous and next links that the document uses
     * to move text and focus.
     */
    protected class PasscodeSegment extends JfwTextField {

        /**
         * The preferred height of a plain JfwTextField, computed on first use and kept for later
         * createSize calls.
         */
        private int cachedHeight = 0; // FontHöhe initiieren
        
        private int maxLength = 0; // maximale Länge der Maske

        private PasscodeSegment previous; // Zeiger auf vorherige Maske

        private PasscodeSegment next; // Zeiger auf folgende Maske

        public PasscodeSegment() {
        }

        public void setWidth(int chars) { // Textfeldgröße an die Maske anpassen
            // Negative widths are rejected; 0 is allowed and gives maxLength 0.
            if (chars < 0)
                throw new IndexOutOfBoundsException("Cannot have less than 0 signs as width");
            setPreferredSize(createSize(chars));
            setMinimumSize(createSize(chars));
            setMaximumSize(createSize(chars));
            setSize(createSize(chars));
            maxLength = chars;
        }

        public int getMaxLength() {
            return maxLength;
        }

        public PasscodeSegment getPrevious() {
            return previous;
        }

        public void setPrevious(PasscodeSegment previous) {
            this.previous = previous;
        }

        public PasscodeSegment getNext() {
            return next;
        }

        public void setNext(PasscodeSegment next) {
            this.next = next;
        }

        private final Dimension createSize(int chars) {
            FontMetrics m = getFontMetrics(getFont());
            
            // Before the field is laid out its height is 0, so the default height is used instead.
            int height = getHeight();
            
            if (height == 0) {
                height = getDefaultHeight();
            }
            // repeat adds count + 1 signs, so a width of 4 measures DDDDD; the field gets room for
            // five D glyphs plus its left and right insets.
            int width = m.stringWidth(repeat("D", chars));

            int inset = getInsets().left + getInsets().right;

            return new Dimension(width + inset, height);
        }

        private final int getDefaultHeight() {
            if (cachedHeight == 0) {
                JfwTextField sample = new JfwTextField();
                cachedHeight = sample.getPreferredSize().height;
            }
            return cachedHeight;
        }

        private String repeat(String sign, int count) {
            StringBuffer s = new StringBuffer();
            for (int i = 0; i <= count; i++) {
                s.append(sign);
            }
            return s.toString();
        }

    }

    private class PasscodeSegmentDocument extends PlainDocument {

        private String textOnStart = "";
        
        public PasscodeSegment segment;
        /**
         * True only while replace inserts non-empty text, so the removal that replace performs
         * first does not move focus.
         */
        private boolean replacing = false;

        public PasscodeSegmentDocument(PasscodeSegment segment) {
            // At this point setWidth has not run and no links exist, so the empty insert that
            // follows adds nothing and moves no focus.
            this.segment = segment;
            // Der Text wird auf den Start zurückgesetzt
            insertString(0, textOnStart, null);
        }

        /**
         * Not declared to throw, so insertion errors are logged here instead of being passed on.
         */
        public void insertString(int offset, String str, AttributeSet a) {
            boolean hasJumpedBack = false;
            // Reads the length through the segment, which refers to this document once setDocument
            // has run.
            int amount_osi = segment.getDocument().getLength();
            
            String text_osi = "";
            if (amount_osi > 0) {
                try {
                    text_osi = getText(0, amount_osi);
                } catch (BadLocationException e) {
                    log.warn("getText ERROR!------------------------");
                    e.printStackTrace();
                }
            }

            // Hyphens are stripped first, so a lone hyphen inserts nothing. Pasting ABCD-1234-5678
            // into an empty west gives ABCD12345678: 12 characters with an overflow of 8. West
            // keeps ABCD and 12345678 goes to center, which keeps 1234 and passes 5678 on to east.
            String check_str = str.replaceAll("-", "");
            String total_str = text_osi +  check_str;
            
            // The existing text plus the new text is checked together, so a single non-hex
            // character rejects the whole paste.
            if (total_str.matches("[0-9a-fA-F]*")) { // Buchstabe und Ziffer erlaubt
                
                String cached_str = check_str.toUpperCase(); // es soll mit Großbuchstaben weitergegeben werden
                
                // The tail of the new text is cut even when it is inserted in the middle, so
                // existing characters after the caret stay in this group.
                int overflow = total_str.length() - segment.getMaxLength();
                String overflow_str = null;
                if (overflow > 0) {
                    overflow_str = cached_str.substring(cached_str.length() - overflow);
                    cached_str = cached_str.substring(0, cached_str.length() - overflow);
                }

                if (cached_str.length() > 0) {
                    try {
                        super.insertString(offset, cached_str, a);
                    } catch (BadLocationException e) {
                        e.printStackTrace();
                        log.warn("ERROR insertString!------------------------");
                    }
                }

                // The previous segment's document applies the same filtering and may pass overflow
                // on again.
                if (overflow_str != null && segment.getPrevious() != null) {
                    // Write remaining text to previous element
                    Document prevDoc = segment.getPrevious().getDocument();
                    try {
                        segment.getPrevious().requestFocus();
                        hasJumpedBack = true;
                        prevDoc.insertString(prevDoc.getLength(), overflow_str, a);
                    } catch (BadLocationException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // TEXT VOLL ODER EINGABE EINES NICHT HEX_ZEICHEN
                log.debug(" TEXT VOLL ODER EINGABE EINES NICHT HEX_ZEICHEN ------------------------------------------------------------------------");

                if (!check_str.equals("-")) {
                    // Bei einem einzelnen Bindestrich wird kein "Beep" ausgegeben.
                    Toolkit.getDefaultToolkit().beep();
                }
            }
            // When the group becomes exactly full without overflow, focus moves to the previous
            // segment with the caret at its end; for example, the fourth digit typed in west moves
            // focus to center.
            if (hasJumpedBack == false && this.getLength() == segment.getMaxLength() && segment.getPrevious() != null) {
                segment.getPrevious().requestFocus();
                Document prevDoc = segment.getPrevious().getDocument();
                segment.getPrevious().setCaretPosition(prevDoc.getLength());
            }
        }

        public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            replacing = text != null && text.length() > 0;
            try {
                super.replace(offset, length, text, attrs);
            } finally {
                // Reset in finally, so a failed replace does not leave remove unable to move focus
                // afterwards.
                replacing = false;
            }
        }

        public void remove(int offs, int len) {
            try {
                super.remove(offs, len);
                log.debug("ES WIRD GELÖSCHT!------------------------");
            } catch (BadLocationException e) {
                log.warn("ERROR remove!------------------------");
                e.printStackTrace();
            }
            // Only when removal from the start leaves the segment empty, and no typed text replaces
            // it, does focus move to the next segment, with the caret at its end.
            if (offs == 0 && this.getLength() == 0 && !replacing && segment.getNext() != null) {
                segment.getNext().requestFocus();
                Document nextDoc = segment.getNext().getDocument();
                segment.getNext().setCaretPosition(nextDoc.getLength());
                log.debug("RUFEN jumpToFieldBefore AUF!------------------------");
            }
        }
    }
}

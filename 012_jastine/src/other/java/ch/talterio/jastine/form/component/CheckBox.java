/*
 * A check box form control that reports its state as a number, relays edits to its parent for
 * validation, and draws itself as a plain box with a diagonal cross unless custom painting is
 * turned off. Commit and cancel are forwarded only when the parent is a CommitHandler. Without
 * such a parent, commitIfValid simply reports success. For printing, printCross either delegates
 * to the field's left-aligned text or draws the cross in coordinates scaled down from the field's
 * rectangle.
 */
package ch.talterio.jastine.form.component;

import ch.talterio.jastine.ui.form.component.layout.LayoutElement;
import ch.talterio.jastine.ui.form.component.layout.PrintableElement;
import ch.talterio.jfw.swing.CommitHandler;
import ch.talterio.jfw.widgets.JfwCheckBox;
import ch.talterio.jfw.tools.BitFlags;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;

public class CheckBox extends JfwCheckBox implements ValueHolder, Captioned, LayoutElement, PrintableElement {
    /**
     * Holds the caption, not the checked state; getCaption and setCaption read and write it.
     */
    private String value = null;
    /**
     * True by default, so paintComponent draws the cross until a caller switches back to the
     * standard rendering.
     */
    private boolean customPaint = true;

    public Object getValue2() {
        // Maps the selection to 1.0 when checked and 0.0 otherwise, so callers always get a Double
        // and never null.
        return this.isSelected() ? new Double(1.0D) : new Double(0.0D);
    }

    public void setCustomPaint(boolean customPaint) {
        this.customPaint = customPaint;
    }

    public boolean isCustomPaint() {
        return this.customPaint;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The superclass handles the event first; only a dirty box inside a form element is then
        // validated, and the outcome picks commit or cancel.
        super.actionPerformed(event);
        if (this.isDirty() && this.getParent() instanceof FormElement) {
            if (((FieldComponent) this.getParent()).validateInput()) {
                this.notifyCommit();
            } else {
                this.notifyCancel();
            }
        }
    }

    @Override
    public void paintComponent(Graphics graphics) {
        if (this.customPaint) {
            this.paintCross(graphics);
        } else {
            super.paintComponent(graphics);
        }

    }

    // Draws the box outline and, when selected, a cross through it.
    protected void paintCross(Graphics graphics) {
        // Right and bottom are one less than the size because drawRect and drawLine include the
        // end pixel; a 20x20 box is outlined from 0 to 19.
        int right = this.getWidth() - 1;
        int bottom = this.getHeight() - 1;
        if (this.isOpaque()) {
            graphics.setColor(this.getBackground());
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        }

        // The outline is drawn in black whenever any border is set, regardless of that border's
        // own style.
        if (null != this.getBorder()) {
            graphics.setColor(Color.BLACK);
            graphics.drawRect(0, 0, right, bottom);
        }

        if (this.isSelected()) {
            graphics.setColor(this.getForeground());
            // The two corner-to-corner diagonals form the cross in the foreground colour.
            graphics.drawLine(0, 0, right, bottom);
            graphics.drawLine(right, 0, 0, bottom);
        }

    }

    public String getCaption() {
        return this.value;
    }

    public void setCaption(String caption) {
        this.value = caption;
    }

    /**
     * Asks a CommitHandler parent to validate, and clears the dirty flag only on success; with no
     * such parent it returns true and leaves the flag as it was.
     */
    public boolean commitIfValid() {
        if (this.getParent() instanceof CommitHandler) {
            if (((CommitHandler) this.getParent()).checkValid()) {
                this.setDirty(false);
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public void notifyCommit() {
        if (this.getParent() instanceof CommitHandler) {
            ((CommitHandler) this.getParent()).notifyCommit();
        }

    }

    public void notifyCancel() {
        if (this.getParent() instanceof CommitHandler) {
            ((CommitHandler) this.getParent()).notifyCancel();
        }

    }

    public boolean isEditableElement() {
        return true;
    }

    public boolean isValidatable() {
        return true;
    }

    public Component getChildAt(int index) {
        // Index 0 is the box itself; it has no children, so every other index gives null.
        return 0 == index ? this : null;
    }

    public boolean isLargeEnough(int width, int height) {
        // Both sides must be at least 5 pixels; for example, 5x4 fails on the height.
        return width >= 5 ? height >= 5 : false;
    }

    public void setValueObject(Object valueObject) {
        // Non-Boolean values, including null, are ignored and leave the state unchanged.
        if (valueObject instanceof Boolean) {
            this.setChecked((Boolean) valueObject);
        }

    }

    // Either prints the field's text or a cross scaled from screen to print coordinates.
    public void printCross(Graphics2D graphics, FieldComponent field, PageFormat format) {
        // When bit 512 of the field's print page value is set, the field's text is printed instead
        // of a cross.
        if (BitFlags.isSet(field.getPrintPage(), 512)) {
            field.paintTextLeft(graphics);
        } else if (field.getFormat2().getScaleFactor() == 1.0D) {
            graphics.setStroke(new BasicStroke(0.5F));
            // Every rectangle measure is divided by 1.3; for x 130, width 26 and height 13 the
            // line runs from x 100 to x 120 and drops 10 below getTextY.
            graphics.drawLine((int) (field.getRect().x / 1.3D), (int) field.getTextY(), (int) (field.getRect().x / 1.3D + field.getRect().width / 1.3D), (int) (field.getTextY() + field.getRect().height / 1.3D));
            graphics.drawLine((int) (field.getRect().x / 1.3D + field.getRect().width / 1.3D), (int) field.getTextY(), (int) (field.getRect().x / 1.3D), (int) (field.getTextY() + field.getRect().height / 1.3D));
        }

    }

    public Insets getMarginInsets() {
        return new Insets(0, 0, 0, 0);
    }
}

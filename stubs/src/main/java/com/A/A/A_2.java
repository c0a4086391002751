// Stand-in for an outside input component (obfuscated package com.A.A): the text field that edits the
// text of an editable combo box (its ComboBoxEditor).
package com.A.A;

import java.awt.Component;

import javax.swing.ComboBoxEditor;

/** A text input field ({@link A}) serving as the editor of an editable JComboBox: {@code combo.setEditor(new A_2())}. */
public class A_2 extends A implements ComboBoxEditor {
    private static final long serialVersionUID = 1L;

    public A_2() {
        super();
    }

    @Override
    public Component getEditorComponent() {
        return this;
    }

    @Override
    public void setItem(Object item) {
        setText(item == null ? "" : item.toString());
    }

    @Override
    public Object getItem() {
        return getText();
    }
}

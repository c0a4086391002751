// Stand-in for an outside input component (obfuscated package com.A.A): a one-line text input field.
package com.A.A;

import javax.swing.JTextField;

/** A one-line text input field. */
public class A extends JTextField {
    private static final long serialVersionUID = 1L;

    public A() {
        super();
    }
}

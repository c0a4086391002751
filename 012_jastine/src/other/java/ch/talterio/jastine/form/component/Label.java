/*
 * A non-focusable label, transparent by default, whose text is resolved for the current session
 * language before it is shown and whose value is that shown text.
 */
package ch.talterio.jastine.form.component;

import ch.talterio.jastine.AppContext;
import ch.talterio.jfw.TextResolver;

public class Label extends ch.talterio.jfw.ui.JfwLabel implements ValueHolder {
    private boolean opaqueFlag = false;

    public Label() {
        this.setFocusable(false);
        // Applies the default false, so the label stays transparent until setOpaqueFlag is called.
        this.setOpaque(this.opaqueFlag);
    }

    public Label(String text) {
        this();
        this.setText(text);
    }

    public Object getValue2() {
        return this.getText();
    }

    public void setOpaqueFlag(boolean opaqueFlag) {
        this.opaqueFlag = opaqueFlag;
        this.setOpaque(this.opaqueFlag);
    }

    public boolean isOpaqueFlag() {
        return this.opaqueFlag;
    }

    @Override
    public void setText(String text) {
        // Every text, including the one passed to the constructor, is resolved with the session's
        // language, so an AppContext session must exist.
        super.setLabelText(TextResolver.getInstance().resolve(text, AppContext.getInstance().getSession().getLanguage()));
    }
}

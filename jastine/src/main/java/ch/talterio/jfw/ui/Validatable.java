package ch.talterio.jfw.ui;

/** {@link ch.talterio.jfw.gui.Validatable} under the name some parts import. */
public interface Validatable extends ch.talterio.jfw.gui.Validatable {
}

package ch.talterio.jfw.widgets;

/** The framework's dirty-state component contract under the name some parts import. */
public interface DirtyComponent extends ch.talterio.jfw.gui.DirtyComponent {
}

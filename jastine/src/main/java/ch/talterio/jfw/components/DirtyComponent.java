package ch.talterio.jfw.components;

/** The framework's dirty-state component contract under the name some parts import. */
public interface DirtyComponent extends ch.talterio.jfw.ui.DirtyComponent {
}

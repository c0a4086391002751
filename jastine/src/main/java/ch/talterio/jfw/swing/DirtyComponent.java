package ch.talterio.jfw.swing;

/** The framework's dirty-state component contract under the name some parts import. */
public interface DirtyComponent extends ch.talterio.jfw.components.DirtyComponent {
}

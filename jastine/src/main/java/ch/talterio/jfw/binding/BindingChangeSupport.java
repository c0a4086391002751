package ch.talterio.jfw.binding;

/**
 * skeleton
 */
public class BindingChangeSupport {
}

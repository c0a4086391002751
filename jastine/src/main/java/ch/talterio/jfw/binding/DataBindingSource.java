package ch.talterio.jfw.binding;

/**
 * skeleton
 */
public interface DataBindingSource {
}

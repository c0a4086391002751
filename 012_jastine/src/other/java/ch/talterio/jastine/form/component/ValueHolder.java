/*
 * Anything that exposes its current form value through getValue2.
 */
package ch.talterio.jastine.form.component;

public interface ValueHolder {
    Object getValue2();
}

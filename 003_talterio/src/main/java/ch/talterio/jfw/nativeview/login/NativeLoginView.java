package ch.talterio.jfw.nativeview.login;

/**
 * A sign-in view of the operating system a login may run in (only part 003 uses this name; its cloud
 * sign-in runs in its own dialog and passes none).
 */
public interface NativeLoginView {
}

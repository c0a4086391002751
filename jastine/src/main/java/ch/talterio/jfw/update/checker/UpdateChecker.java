package ch.talterio.jfw.update.checker;

/**
 * The update check under the name part 001 uses; see {@link ch.talterio.jfw.update.check.UpdateChecker}.
 */
public class UpdateChecker extends ch.talterio.jfw.update.check.UpdateChecker {
}

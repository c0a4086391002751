package ch.talterio.jfw.actions;

/** The framework's action registry under the name some parts import. */
public class ActionRegistry extends ch.talterio.jfw.action.ActionRegistry {
}

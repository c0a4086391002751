package ch.talterio.jfw.service;

/** The framework's registry of shared instances (one per class: actions, states) under the name some parts use. */
public class FAQ extends ch.talterio.jfw.action.ActionRegistry {
}

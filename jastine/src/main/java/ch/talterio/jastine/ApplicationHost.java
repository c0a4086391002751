package ch.talterio.jastine;

/**
 * The program that hosts the framework (its start class), as registered with the context.
 */
public interface ApplicationHost {
}

package ch.talterio.model.validation.service;

/**
 * The program's validation service, registered at start (ServiceRegistry); the checks themselves
 * are {@link ch.talterio.model.validation.Validator}'s.
 */
public class ValidationService {
}

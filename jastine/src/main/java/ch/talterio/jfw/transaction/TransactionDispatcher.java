package ch.talterio.jfw.transaction;

/**
 * skeleton
 */
public class TransactionDispatcher {
}

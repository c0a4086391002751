package ch.talterio.jfw.history;

/**
 * skeleton
 */
public class HistoryManager {
}

package ch.talterio.jfw.history;

/**
 * skeleton
 */
public interface HistoryItem {
}

package ch.talterio.jfw.history;

/**
 * skeleton
 */
public class DefaultHistoryItem implements HistoryItem {
}

package ch.talterio.jfw.util;

/**
 * skeleton
 */
public interface ValueField {
}

package ch.talterio.jastine.pub.colors;

/** 003's name of {@link TrialColorPanel}. */
public class TestColorPanel extends TrialColorPanel {
}

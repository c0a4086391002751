package ch.talterio.jastine.model;

/** Another name of {@link ch.talterio.jastine.tools.DayCounter}. */
public class DayCounter extends ch.talterio.jastine.tools.DayCounter {
}

package ch.talterio.jfw.style;

/** A display style handed to the form pages, which may replace it (VisualFormPage.filterStyle). */
public class Style {
}

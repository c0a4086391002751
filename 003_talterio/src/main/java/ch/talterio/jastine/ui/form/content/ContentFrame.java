package ch.talterio.jastine.ui.form.content;

/**
 * A frame of a form's content (a chapter): its link info names the chapter's first field, where
 * the guidance (F1) opens.
 */
public interface ContentFrame {

	Object getLinkInfo();
}

package ch.talterio.jastine.ui;

/**
 * A view whose content follows the program's display scale (setting ConfigKey.SCALE).
 */
public interface Scalable {

	void setScale(double scale);

	double getScale();
}

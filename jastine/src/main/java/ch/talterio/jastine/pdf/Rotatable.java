package ch.talterio.jastine.pdf;

/**
 * Component whose content can be rotated left or right.
 */
public interface Rotatable {

  /**
   * Rotation steps named by sign and angle.
   */
  enum Rotation {
    minus90,
    plus90,
    to180;
  }

  void rotateLeft();
  void rotateRight();
}

/*
 * Contract for the launcher's connector tasks: the launcher checks getWindow after joining, then
 * calls execute, and shutdown calls cleanup.
 */
package ch.talterio.jastine.pub.gr.nat.evaconnect;

public interface AppWindowHost {

  public ConnectionThread getWindow();

  public void cleanup();

  public void execute();

}

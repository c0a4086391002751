package ch.talterio.jastine.pub.vs.nat.data;

/**
 * The data of the vs.nat program that an import sets up anew (DataInitializer): its code tables
 * (resources ch/talterio/jfw/codes/*.codes) and the values of the current form data.
 */
public class NatDataSource {
}

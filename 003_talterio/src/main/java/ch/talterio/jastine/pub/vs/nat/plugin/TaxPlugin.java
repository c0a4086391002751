package ch.talterio.jastine.pub.vs.nat.plugin;

/**
 * The tax-return plugin, registered with the ServiceRegistry at start (Start); nothing looks it up yet.
 */
public class TaxPlugin {
}

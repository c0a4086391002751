package ch.talterio.jastine.pub.vs.nat.calculation;

/**
 * The program's calculation service, registered with the ServiceRegistry at start (Start); the calculation itself runs in the tax model (Core).
 */
public class CalculationService {
}

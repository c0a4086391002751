package ch.talterio.jfw.tools;

/** The dialog result holder (ch.talterio.jfw.util.ResultHolder) under the name some parts import. */
public class CalculatorResult extends ch.talterio.jfw.util.CalculationResult {
}

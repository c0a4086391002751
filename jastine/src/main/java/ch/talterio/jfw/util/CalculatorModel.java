package ch.talterio.jfw.util;

/** The dialog result holder (ch.talterio.jfw.util.ResultHolder) under the name some parts import. */
public class CalculatorModel extends ch.talterio.jfw.tools.CalculatorResult {
}

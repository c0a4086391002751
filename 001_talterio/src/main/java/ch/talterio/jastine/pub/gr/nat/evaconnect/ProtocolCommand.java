package ch.talterio.jastine.pub.gr.nat.evaconnect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * This class is able to hold a single, simple protocol command line. The commands start with a
 * char-based command code, optionally followed by a space and one or more arguments.<br>
 * <br>
 * Examples:<br>
 * cmd<br>
 * or<br>
 * cmd param1 param2 param3<br>
 * <br>
 * Only letters are allowed in the command itself. Arguments may include anything up to the
 * line break. A line ends with 0x0D or 0x0A; empty lines are skipped. Only one protocol
 * command per line is allowed and every command must end with a line break.
 *
 */
public class ProtocolCommand {

	static final Logger LOG = Logger.getLogger("pub.gr.nat.ProtocolCommand");

	public static final String ENCODING = "UTF-8";

	private String rawLine;

	private String command;

	private HashMap<String, String> parameters;

	private String argument;

	private static String SIMPLE_PATTERN_SRC;

	private static Pattern simplePattern;

	private static String PARAMETER_PATTERN_SRC;

	private static Pattern parameterPattern;

	/**
	 * Instantiates a new protocol command.
	 */
	public ProtocolCommand() {
		// The patterns are compiled into static fields by the first instance and reused
		// afterwards.
		initPatterns();
	}

	/**
	 * Reads one line from the specified input stream.
	 *
	 * @param in
	 *            the in
	 * @return true, if successful
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public boolean readLine(InputStream in) throws IOException {
		// All parse results are reset, so after a failed read getLine() is null and getCommand()
		// is null.
		rawLine = null;
		command = null;
		argument = null;
		parameters = new HashMap<String, String>();
		int i = 0;
		boolean lineRead = false;
		boolean charsWritten = false;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		while ((i = in.read()) != -1) {
			// Byte 3 stops reading at once; any partial line is dropped and false is returned.
			if (i == 3) {
				LOG.info("Breaksignal detected");
				break;
			} else if (i == '\b' && charsWritten) {
				byte[] bytesIn = buf.toByteArray();
				buf.close();
				buf = new ByteArrayOutputStream();
				// Remove the last character
				if (bytesIn.length - 1 > 0) {
					buf.write(bytesIn, 0, bytesIn.length - 1);
				} else {
					charsWritten = false;
				}
				bytesIn = null;
				continue;
			} else if (i != '\n' && i != '\r') {
				buf.write(i);
				charsWritten = true;
			} else if (charsWritten) {
				lineRead = true;
				break;
			}
		}
		// End of stream in the middle of a line returns false and the partial line is dropped.
		if (charsWritten && lineRead) {
			buf.close();
			rawLine = new String(buf.toByteArray(), Charset.forName(ENCODING));
			buf.close();
			return true;
		} else {
			buf.close();
			return false;
		}
	}

	/**
	 * Checks for commands.
	 *
	 * @return true, if successful
	 */
	public boolean hasCommand() {
		return getLine() != null;
	}

	/**
	 * Gets the raw line read by readLine().
	 *
	 * @return the line
	 */
	public String getLine() {
		return rawLine;
	}

	/**
	 * Parses the next command held by this instance and extracts the command and the
	 * argument. The argument is everything after the command itself until the line break.
	 */
	public void parseSimple() {
		if (hasCommand()) {
			String line = getLine();
			Matcher m = simplePattern.matcher(line);
			// Example: "show 12" gives command "show" and argument "12". A bare "show" gives
			// argument "" rather than null. A line not starting with a letter leaves the command
			// null.
			if (m.matches()) {
				command = m.group(1);
				if (m.groupCount() > 2) {
					argument = m.group(3);
				}
			}
		}
	}

	/**
	 * Parses the next command held by this instance and extracts the command's parameters.
	 */
	public void parseParameters() {
		if (hasCommand()) {
			String line = getLine();
			Matcher m = parameterPattern.matcher(line);
			if (m.matches()) {
				command = m.group(1);
				if (m.groupCount() > 5) {
					// Each repeated key="value" group takes four group numbers (outer, key, value,
					// comma), so keys are in groups 4, 8, 12… and values one after. The loop stops
					// at the first pair that is absent.
					for (int i = 4; i < m.groupCount(); i += 4) {
						String key = m.group(i);
						String value = m.group(i + 1);
						if (key == null) {
							break;
						}

						// Strip the surrounding quotes
						if (value.startsWith("\"")) {
							value = value.substring(1);
						}
						if (value.endsWith("\"")) {
							value = value.substring(0, value.length() - 1);
						}

						// Keys are stored in lower case, as getParameter() looks them up. For a
						// repeated key, the later value replaces the earlier one.
						parameters.put(key.toLowerCase(), value);
					}
				}
			}
		}
	}

	/**
	 * Gets the command.
	 *
	 * @return the command
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * Gets the argument or null if there is none.
	 *
	 * @return the argument
	 */
	public String getArgument() {
		return argument;
	}

	/**
	 * Gets a parameter value for the given parameter name.
	 *
	 * @param parameterName
	 *            the parameter name
	 * @return the parameter
	 */
	public String getParameter(String parameterName) {
		return parameters.get(parameterName.toLowerCase());
	}

	/**
	 * Writes debug information.
	 */
	public void trace() {
		LOG.trace("Command: " + command);
		LOG.trace("Parameters:");
		for (String key : parameters.keySet()) {
			LOG.trace(key + " = " + parameters.get(key));
		}
	}

	/**
	 * Initializes the patterns used by this class.
	 */
	private void initPatterns() {
		if (SIMPLE_PATTERN_SRC == null) {
			SIMPLE_PATTERN_SRC =
					"^([a-zA-Z]+)( ?(.*)?)";
			simplePattern = Pattern.compile(SIMPLE_PATTERN_SRC);
			PARAMETER_PATTERN_SRC =
					"^([A-Z]+)($| +( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?$)";
			parameterPattern = Pattern.compile(PARAMETER_PATTERN_SRC);
		}
	}
}

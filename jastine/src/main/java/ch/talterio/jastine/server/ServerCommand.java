/*
 * Parses a message's text as an uppercase command word, optionally followed by a fixed number of
 * name="value" pairs. Parameter names are stored lowercased and values have their quotes removed.
 * The regular expression is compiled once, in static fields shared by every instance. parse must
 * run before getParameter, because the parameter map only exists after it.
 */
package ch.talterio.jastine.server;

import ch.talterio.jastine.net.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class ServerCommand extends Message {

    static final Logger log = Logger.getLogger("jastine.net.server.JstServerCommand");

    private String commandName;
    private HashMap parameters;

    private static String patternText;
    private static Pattern pattern;

    public ServerCommand() {
        compilePattern();
    }

    public void parse() {
        String command = getText();
        this.commandName = null;
        this.parameters = new HashMap();

        // Text that does not fully match, such as a lowercase command word, leaves commandName
        // null, so getCommandName returns "".
        Matcher matcher = pattern.matcher(command);
        if (!matcher.matches()) {
            return;
        }

        this.commandName = matcher.group(1);

        if (matcher.groupCount() <= 5) {
            return;
        }

        // parameters: name and value groups repeat every 4 groups, starting at group 4
        int i = 4;
        String name;
        String value;

        while (i < matcher.groupCount()) {
            name = matcher.group(i);
            value = matcher.group(i + 1);

            // no more parameter
            if (name == null) {
                return;
            }

            // The value group includes its surrounding quotes, and these two checks strip them.
            if (value.startsWith("\"")) {
                value = value.substring(1);
            }
            if (value.endsWith("\"")) {
                value = value.substring(0, value.length() - 1);
            }

            // Lowercasing here and in getParameter makes lookups ignore case, and a repeated name
            // keeps its last value.
            this.parameters.put(name.toLowerCase(), value);

            i = i + 4;
        }
    }

    public String getCommandName() {
        if (this.commandName != null) {
            return this.commandName;
        }
        return "";
    }

    public String getParameter(String name) {
        // Returns null for a name not given in the command.
        return (String)this.parameters.get(name.toLowerCase());
    }

    public void logCommand() {
        log.trace("Command: " + this.commandName);
        log.trace("Parameters:");
        Iterator i = this.parameters.keySet().iterator();
        while (i.hasNext()) {
            String s = (String)i.next();
            log.trace(s + " = " + this.parameters.get(s));
        }
    }

    private void compilePattern() {
        if (patternText == null) {
            patternText = "^([A-Z]+)($| +( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?( *(\\w+) *= *(\".+?\")(,?))?$)";

            pattern = Pattern.compile(patternText);
        }
    }

}

/*
 * Parses one semicolon-separated script line into a command code plus the fields that command
 * uses, and writes the command back as a five-column line. The parsing constructor looks up the
 * keyword with findCommandCode, checks the token count against a per-command range, then reads the
 * fields in order into the setters. Setters normalise as they store: setTaxModelPath adds the
 * "StaticElements|" prefix and setValue unescapes line breaks. toString reverses this through
 * getShortTaxModelPath, so a parsed line can be written back in the same column layout as
 * getTitleHeader.
 */
package ch.talterio.jastine.inside.recorder;

import ch.talterio.jfw.util.JfwUtil;

import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * One line of a Jastine Inside script: a keyword followed by up to four fields separated by
 * semicolons, parsed from and written back to that text form.
 */
public class JstInsideScriptCommand {
		
	/**
	 * The codes run from 1 in the order of KEYWORDS; findCommandCode returns index + 1, so both
	 * lists must change together.
	 */
	protected static final int CMD_NEW				= 1;
	/**
	 * Each code is the previous one plus one, so the codes run 1 to 17 with CMD_VAR last, matching
	 * the 17 entries of KEYWORDS.
	 */
	protected static final int CMD_SET				= CMD_NEW + 1;
	protected static final int CMD_PUSH				= CMD_SET + 1;
	protected static final int CMD_SET_NO_TRIGGER   = CMD_PUSH + 1;
	protected static final int CMD_PUSH_NO_TRIGGER	= CMD_SET_NO_TRIGGER + 1;
	protected static final int CMD_TRIGGER			= CMD_PUSH_NO_TRIGGER + 1;
	protected static final int CMD_CALCULATE		= CMD_TRIGGER + 1;
	protected static final int CMD_STATUS			= CMD_CALCULATE + 1;
	protected static final int CMD_INSERT			= CMD_STATUS + 1;
	protected static final int CMD_ADD				= CMD_INSERT + 1;
	protected static final int CMD_REMOVE			= CMD_ADD + 1;
	protected static final int CMD_MOVE				= CMD_REMOVE + 1;
	protected static final int CMD_VERIFY           = CMD_MOVE + 1;
	protected static final int CMD_SHOW				= CMD_VERIFY + 1;
	protected static final int CMD_INCLUDE			= CMD_SHOW + 1;
	protected static final int CMD_STOP				= CMD_INCLUDE + 1;
	protected static final int CMD_VAR				= CMD_STOP + 1;

	/**
	 * toString writes these keywords as its own string literals, not through these constants, so
	 * renaming a keyword means changing it there too.
	 */
	private static final String KEYWORD_NEW				= "New";
	private static final String KEYWORD_SET				= "Set";
	private static final String KEYWORD_PUSH			= "Push";
	private static final String KEYWORD_SET_NO_TRIGGER  = "Set_No_Trigger";
	private static final String KEYWORD_PUSH_NO_TRIGGER = "Push_No_Trigger";
	private static final String KEYWORD_TRIGGER			= "Trigger";
	private static final String KEYWORD_CALCULATE		= "Calculate";
	private static final String KEYWORD_STATUS			= "Status";
	private static final String KEYWORD_INSERT			= "Insert";
	private static final String KEYWORD_ADD				= "Add";
	private static final String KEYWORD_REMOVE			= "Remove";
	private static final String KEYWORD_MOVE			= "Move";
	private static final String KEYWORD_VERIFY			= "Verify";
	private static final String KEYWORD_SHOW			= "Show";
	private static final String KEYWORD_INCLUDE         = "Include";
	private static final String KEYWORD_STOP            = "Stop";
	private static final String KEYWORD_VAR				= "Var";
	
	// index + 1 is the command code
	private static final String[] KEYWORDS = { KEYWORD_NEW,
		                   KEYWORD_SET,
		                   KEYWORD_PUSH,
		                   KEYWORD_SET_NO_TRIGGER, KEYWORD_PUSH_NO_TRIGGER,
		                   KEYWORD_TRIGGER,
		                   KEYWORD_CALCULATE,
		                   KEYWORD_STATUS,
		                   KEYWORD_INSERT,KEYWORD_ADD,KEYWORD_REMOVE,
		                   KEYWORD_MOVE,
		                   KEYWORD_VERIFY,
		                   KEYWORD_SHOW, KEYWORD_INCLUDE, KEYWORD_STOP, KEYWORD_VAR
	                   };
	                   
	/**
	 * -1 stands for an unknown command; the parsing constructor throws when the keyword is not
	 * found.
	 */
	private int command = -1;
	/**
	 * Set by the parsing constructor from its argument; isIncluded reports whether it is non-null.
	 */
	private String scriptFilePath = null;
	private String includeFilePath = null;
	/**
	 * Row number and include depth are only stored here and handed back through their getters;
	 * nothing in this class reads them.
	 */
	private int scriptRowNo = 0;
	private int includeRecursion = 0;
	/**
	 * Held in full form with the "StaticElements|" prefix; toString writes it without the prefix.
	 */
	private String taxModelPath = null;
	private String varName = null;
	private String value = null;
	private String formPath = null;
	/**
	 * Filled only by a New line.
	 */
	private Locale locale = null;
	/**
	 * rowPos is read for Insert and Remove lines, rowStart, rowEnd and rowTo for Move lines; all
	 * stay 0 for other commands.
	 */
	private int rowPos = 0;
	private int rowStart = 0;
	private int rowEnd = 0;
	private int rowTo = 0;
	
	public static String getVersionHeader() {
		// Produces "JastInside;1.0.0;;;", five fields like the title header.
		return "JastInside;1.0.0;"+";"+";";
	}

	/**
	 * Names the five columns that every line from toString fills: the keyword plus four values.
	 */
	public static String getTitleHeader() {
		return "COMMAND;VALUE1;VALUE2;VALUE3;VALUE4";
	}
	
	/**
	 * Takes any int without checking it; a code outside 1 to 17 gives "not implemented" from
	 * toString, and the path, value and row fields keep their defaults until set.
	 */
	public JstInsideScriptCommand (int command) {
		this.command = command;
	}
		
	/**
	 * Throws InstantiationException for an unknown keyword, a token count outside the command's
	 * range, or a non-integer row number.
	 */
	public JstInsideScriptCommand (String scriptCommand, String scriptFilePath, int scriptRowNo, int includeRecursion) throws InstantiationException {
		setScriptFilePath(scriptFilePath);
		this.setScriptRowNo(scriptRowNo);
		this.setIncludeRecursion(includeRecursion);		
		// StringTokenizer skips empty fields, so "Set;A;;;" counts 2 tokens, and an empty value
		// can't be told from a missing one.
		StringTokenizer tokenizer = new StringTokenizer (scriptCommand, ";");
		int countTokens = tokenizer.countTokens();
		int commandPos = 1;		
		// An empty or all-semicolon line has 0 tokens, so no keyword is read, command stays -1,
		// and the check below throws.
		if (countTokens >= commandPos) {
			String command = tokenizer.nextToken();
			this.command = findCommandCode (command);
		}		
		if (this.command == -1) {
			throw new InstantiationException ("Unbekanntes Zeilenformat: "+scriptCommand);
		}
		// Token counts include the keyword; a max of 0 means the command takes exactly its
		// minimum.
		int countTokensMin = 0;
		int countTokensMax = 0;		
		switch (this.command) {
			case CMD_NEW: {
				countTokensMin = 2;
				break;
			}
			case CMD_VERIFY:
			case CMD_SET:
			case CMD_PUSH:
			case CMD_SET_NO_TRIGGER:
			case CMD_PUSH_NO_TRIGGER: {
				countTokensMin = 2;
				countTokensMax = 3;
				break;
			}
			// Var takes the same range as Set, but its first field is a variable name, not a tax
			// model path.
			case CMD_VAR: {
				countTokensMin = 2;
				countTokensMax = 3;
				break;
			}
			case CMD_TRIGGER:
			case CMD_STATUS: {
				countTokensMin = 2;
				break;
			}
			case CMD_CALCULATE: {
				countTokensMin = 1;
				break;
			}
			// Insert and Remove need the path and a row number; Add needs only the path, so its
			// rowPos stays 0.
			case CMD_INSERT: {
				countTokensMin = 3;
				break;
			}
			case CMD_ADD: {
				countTokensMin = 2;
				break;
			}
			case CMD_REMOVE: {
				countTokensMin = 3;
				break;
			}
			// Move needs the keyword, path, start, end and target row, all five columns.
			case CMD_MOVE: {
				countTokensMin = 5;
				break;
			}
			case CMD_SHOW: {
				countTokensMin = 2;
				break;
			}
			case CMD_INCLUDE: {
				countTokensMin = 2;
				break;
			}
			case CMD_STOP: {
				countTokensMin = 1;
				break;
			}
		}	
		if (countTokensMax == 0 ) countTokensMax = countTokensMin;
		// STOP takes only its keyword, so its min and max are both 1.
		if ((countTokens >= countTokensMin) && (countTokens <= countTokensMax)) {
			try {
			    Object[] parameters = null;
				// Reads fields 1 up to the maximum; a missing optional value gives
				// NoSuchElementException, caught below as a null value.
				for (int tokenNo = commandPos; tokenNo < countTokensMax; tokenNo++) {
					switch (this.command) {
						case CMD_NEW: {
							switch (tokenNo) {
								case 1: {
									// The locale text is handed straight to JfwUtil.parseLocale;
									// whatever that returns is stored.
									this.setLocale (JfwUtil.parseLocale(tokenizer.nextToken()));
							   		break;
							    }
							}
							break;
						}							
						case CMD_VERIFY:
						case CMD_SET:
						case CMD_PUSH:
						case CMD_SET_NO_TRIGGER:
						case CMD_PUSH_NO_TRIGGER: {
							switch (tokenNo) {
								case 1: {
									// The path may be written with or without its prefix;
									// setTaxModelPath stores the full form either way.
									this.setTaxModelPath(tokenizer.nextToken());
							   		break;
							    }
								case 2: {
									try {
										// setValue unescapes the text, so a literal backslash-n in
										// the script becomes a real line break in the stored
										// value.
										this.setValue (tokenizer.nextToken());
									}
									catch (NoSuchElementException e) {									
										this.setValue (null);
									}
							   		break;
							    }
							}
							break;
						}
						case CMD_VAR: {
							switch (tokenNo) {
								case 1: {
									this.setVarName(tokenizer.nextToken());
							   		break;
							    }
								case 2: {
									try {
										this.setValue (tokenizer.nextToken());
									}
									catch (NoSuchElementException e) {									
										this.setValue (null);
									}
							   		break;
							    }
							}
							break;
						}							
						case CMD_TRIGGER:
						case CMD_STATUS: {
							switch (tokenNo) {
								case 1: {
									this.setTaxModelPath(tokenizer.nextToken());
							   		break;
							    }
							}
							break;							
						}
						case CMD_INSERT:
						case CMD_ADD: 
						case CMD_REMOVE: { 
							switch (tokenNo) {
								case 1: {
									this.setTaxModelPath(tokenizer.nextToken());
							   		break;
							    }
								case 2: {
									// A row number that is not an integer raises
									// NumberFormatException, reported as an unknown line format.
									this.setRowPos(new Integer(tokenizer.nextToken()).intValue());
							   		break;
							    }
							}
							break;							
						}
						case CMD_MOVE: { 
							switch (tokenNo) {
								case 1: {
									this.setTaxModelPath(tokenizer.nextToken());
							   		break;
							    }
								case 2: {
									// The three Move row numbers are read in order start, end,
									// target, and each must parse as an integer.
									this.setRowStart(new Integer(tokenizer.nextToken()).intValue());
							   		break;
							    }
								case 3: {
									this.setRowEnd(new Integer(tokenizer.nextToken()).intValue());
							   		break;
							    }
								case 4: {
									this.setRowTo(new Integer(tokenizer.nextToken()).intValue());
							   		break;
							    }
							}
							break;							
						}
						case CMD_SHOW: {
							switch (tokenNo) {
								case 1: {
									this.setFormPath(tokenizer.nextToken());
							   		break;
							    }
							}
							break;							
						}
						case CMD_INCLUDE: {
							switch (tokenNo) {
								case 1: {
									this.setIncludeFilePath(tokenizer.nextToken());
							   		break;
							    }
							}
							break;							
						}
					}
				}
			} 
			catch (NumberFormatException e) {
				// Only NumberFormatException is turned into the format error here; the minimum
				// token count keeps the required fields from running out of tokens.
				throw new InstantiationException ("Unbekanntes Zeilenformat: "+scriptCommand);
			}
		}
		else {
			throw new InstantiationException ("Unbekanntes Zeilenformat: "+scriptCommand);
		}			
	}
	
	/**
	 * Linear search over KEYWORDS; returns -1 when nothing matches, which the constructor treats
	 * as an unknown line.
	 */
	private int findCommandCode (String command) {
		for (int index = 0; index < KEYWORDS.length; index++) {
			// Keywords match without regard to case, so "set" and "SET" both give CMD_SET.
			if (KEYWORDS[index].toLowerCase().equals(command.toLowerCase()))  {
				return index + 1;
			}
		}
		return -1;
	}
	
	/**
	 * Rebuilds a line from the stored fields, using the short tax model path. Example: parsing
	 * "Set;Income;100" stores "StaticElements|Income" and "100", and this returns
	 * "Set;Income;100;;". The value is written as stored, after unescaping, with no escaping added
	 * back.
	 */
	public String toString () {
		String striptLine = "";
		switch (this.command) {
			case CMD_NEW : {
				// Each line gets trailing semicolons so every command has the same five columns as
				// the header.
				striptLine = "New"+";"+JfwUtil.formatLocale(this.getLocale())+";"+";"+";";
				break;
			}
			case CMD_SET : {
				striptLine = "Set;"+getShortTaxModelPath()+";"+(this.getValue()==null?"":this.getValue())+";"+";";
				break;
			}
			case CMD_PUSH : {
				striptLine = "Push;"+getShortTaxModelPath()+";"+(this.getValue()==null?"":this.getValue())+";"+";";
				break;
			}
			case CMD_SET_NO_TRIGGER : {
				striptLine = "Set_No_Trigger;"+getShortTaxModelPath()+";"+(this.getValue()==null?"":this.getValue())+";"+";";
				break;
			}
			case CMD_PUSH_NO_TRIGGER : {
				striptLine = "Push_No_Trigger;"+getShortTaxModelPath()+";"+(this.getValue()==null?"":this.getValue())+";"+";";
				break;
			}
			case CMD_TRIGGER : {
				striptLine = "Trigger;"+getShortTaxModelPath()+";"+";"+";";
				break;
			}
			case CMD_CALCULATE : {
				striptLine = "Calculate;"+";"+";"+";";
				break;
			}
			case CMD_STATUS : {
				striptLine = "Status;"+getShortTaxModelPath()+";"+";"+";";
				break;
			}
			case CMD_INSERT : {
				// Insert and Remove write rowPos in the third column; Add writes an empty one.
				striptLine = "Insert;"+getShortTaxModelPath()+";"+this.getRowPos()+";"+";";
				break;
			}
			case CMD_ADD : {
				striptLine = "Add;"+getShortTaxModelPath()+";"+";"+";";
				break;
			}
			case CMD_REMOVE : {
				striptLine = "Remove;"+getShortTaxModelPath()+";"+this.getRowPos()+";"+";";
				break;
			}
			case CMD_MOVE : {
				// Move is the only command filling all five columns, so it has no trailing
				// semicolon.
				striptLine = "Move;"+getShortTaxModelPath()+";"+this.getRowStart()+";"+this.getRowEnd()+";"+this.getRowTo();
				break;
			}	
			case CMD_VERIFY : {
				striptLine = "Verify;"+getShortTaxModelPath()+";"+(this.getValue()==null?"":this.getValue())+";"+";";
				break;
			}
			case CMD_SHOW : {
				// Show and Include write their paths as they are, so a null path appears as the
				// text "null".
				striptLine = "Show;"+getFormPath()+";"+";"+";";
				break;
			}
			case CMD_INCLUDE : {
				striptLine = "Include;"+getIncludeFilePath()+";"+";"+";";
				break;
			}
			case CMD_STOP : {
				striptLine = "Stop;"+";"+";"+";";
				break;
			}
			case CMD_VAR : {
				// A null value is written as the text "null" here, unlike Set, which writes an
				// empty field.
				striptLine = "Var;"+getVarName()+";"+getValue()+";"+";";
				break;
			}
			default : {
				// Reached for a code of -1 or any number outside the CMD_ constants.
				striptLine = "not implemented";
			}
		}	
		
		return striptLine;
	}
	
	public int getCommand () {
		return this.command;
	}

	/**
	 * True whenever a script file path was given, including by the parsing constructor; the
	 * one-argument constructor leaves it false.
	 */
	public boolean isIncluded () {
		return (this.scriptFilePath != null);
	}
	
	public String getScriptFilePath () {
		return this.scriptFilePath;
	}
	
	public void setScriptFilePath (String scriptFilePath) {
		this.scriptFilePath = scriptFilePath;
	}
	
	public String getIncludeFilePath () {
		return this.includeFilePath;
	}
	
	public void setIncludeFilePath (String includeFilePath) {
		this.includeFilePath = includeFilePath;
	}
	
	public void setScriptRowNo (int scriptRowNo) {
		this.scriptRowNo = scriptRowNo;
	}
	
	public int getScriptRowNo () {
		return this.scriptRowNo;
	}
	
	public void setIncludeRecursion (int includeRecursion) {
		this.includeRecursion = includeRecursion;
	}
	
	public int getIncludeRecursion () {
		return this.includeRecursion;
	}	
	
	public Locale getLocale () {
		return this.locale;
	}	
	
	public void setLocale (Locale locale) {
		this.locale = locale;
	}	
	
	public String getTaxModelPath () {
		return this.taxModelPath;
	}
	
	public String getShortTaxModelPath () {
		// Requires the path to start with "StaticElements|", which setTaxModelPath guarantees; a
		// null path throws.
		return this.taxModelPath.substring("StaticElements|".length());
	}
	
	/**
	 * A null argument throws NullPointerException at startsWith. Example: "Income" and
	 * "StaticElements|Income" both store "StaticElements|Income".
	 */
	public void setTaxModelPath (String taxModelPath) {
		// Adds the prefix only if absent, so short and full paths give the same stored path.
		if (!taxModelPath.startsWith("StaticElements|")) {
			taxModelPath = "StaticElements|" + taxModelPath;  
		}
		this.taxModelPath = taxModelPath;
	}
	
	/**
	 * Accepts any object and unescapes its toString text; null is kept as null, and toString later
	 * writes it as an empty field for Set-like commands.
	 */
	public void setValue (Object value) {
		if (value != null) {
			this.value = this.unescapeValue(value.toString());
		}
		else {
			this.value = null;
		}
	}
	
	/**
	 * The patterns match a backslash followed by r or n in the text, not real control characters;
	 * the replacement strings hold no dollar sign or backslash, so replaceAll inserts them as they
	 * are.
	 */
	private String unescapeValue (String value) {
		// Replaces the literal \r\n pair first, then the remaining literal \n, so "a\r\nb" becomes
		// two lines with CRLF and not CR plus LF pieces.
		return value.replaceAll("\\\\r\\\\n","\r\n").replaceAll("\\\\n","\n");
	}
	
	public String getValue () {
		return this.value;
	}
	
	public String getVarName () {
		return this.varName;
	}
	
	public void setVarName (String varName) {
		this.varName = varName;
	}
	
	public String getFormPath () {
		return this.formPath;
	}
	
	public void setFormPath (String formPath) {
		this.formPath = formPath;
	}
	
	/**
	 * Still 0 for any command other than a parsed Insert or Remove line.
	 */
	public int getRowPos () {
		return this.rowPos;
	}
	
	public void setRowPos (int rowPos) {
		this.rowPos = rowPos;
	}
	
	public int getRowStart () {
		return this.rowStart;
	}
	
	public void setRowStart (int rowStart) {
		this.rowStart = rowStart;
	}
		
	public int getRowEnd () {
		return this.rowEnd;
	}
	
	public void setRowEnd (int rowEnd) {
		this.rowEnd = rowEnd;
	}

	public int getRowTo () {
		return this.rowTo;
	}
	
	/**
	 * Move target row, written last by toString without a trailing semicolon.
	 */
	public void setRowTo (int rowTo) {
		this.rowTo = rowTo;
	}

}

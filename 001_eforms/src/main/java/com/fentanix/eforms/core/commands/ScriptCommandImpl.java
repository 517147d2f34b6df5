package com.fentanix.eforms.core.commands;

import com.fentanix.eforms.core.js.JSWriter;
import com.fentanix.eforms.core.utilities.StringBuilder;

/**
 * Encapsulates the functionality of a command that executes JavaScript code.
 */
public class ScriptCommandImpl extends CommandImpl {
	//
	// Constructors
	//

	/**
	 * Constructs a scripted command. The command is assumed not to be built in.
	 * 
	 * @param name
	 *            The name of the command.
	 */
	public ScriptCommandImpl(final String name) {
		super(name);
	}

	/**
	 * Constructs a scripted command.
	 * 
	 * @param name
	 *            The name of the command.
	 * @param builtIn
	 *            The flag indicating whether or not this is a built-in command.
	 */
	public ScriptCommandImpl(final String name, final boolean builtIn) {
		super(name, builtIn);
	}

	//
	// Public Methods
	//

	/**
	 * Gets the JavaScript used in the command.
	 * 
	 * @return The JavaScript used in the command.
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Sets the JavaScript used in the command.
	 * 
	 * @param code
	 *            The JavaScript used in the command.
	 */
	public void setCode(final String code) {
		this.code = code;
	}

	//
	// Internal Methods
	//
	public String toJavaScript() {
		final StringBuilder builder = new StringBuilder();

		builder.append("new $.$ScriptCommand(");
		// The base arguments end in a comma, so the code follows as the final argument.
		builder.append(super.toJavaScript());
		// The code goes through JSWriter.toJavaScript like the other string fields, not appended
		// directly. A null code is passed to JSWriter as well.
		builder.append(JSWriter.toJavaScript(code));
		builder.append(")");

		return builder.toString();
	}

	//
	// Fields
	//
	private String code = null;
}

package com.fentanix.eforms.core.commands;

import com.fentanix.eforms.core.js.JSWriter;
import com.fentanix.eforms.core.utilities.StringBuilder;

/**
 * Encapsulates the methods and functionality common to all commands. It is the
 * base class for all commands.
 */
public abstract class CommandImpl {
	/**
	 * Constructs a new command. The command is assumed not to be built in.
	 * 
	 * @param name
	 *            The name of the command.
	 */
	public CommandImpl(final String name) {
		this(name, false);
	}

	/**
	 * Constructs a new command.
	 * 
	 * @param name
	 *            The name of the command.
	 * @param builtIn
	 *            The flag indicating whether this command is built in.
	 */
	public CommandImpl(final String name, final boolean builtIn) {
		// CommandCollectionImpl keys commands by this name without regard to case, and requires it
		// to be non-null.
		this.name = name;
		this.builtIn = builtIn;
	}

	/**
	 * Returns the name of the command.
	 * 
	 * @return The name of the command.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns a boolean indicating whether the command is built in.
	 * 
	 * @return True if the command is built in; otherwise, false.
	 */
	public boolean isBuiltIn() {
		return builtIn;
	}

	/**
	 * Determines whether this command is a save form data action.
	 * 
	 * @return True if this command's action saves form data; otherwise, false.
	 */
	public boolean isSaveAction() {
		return saveAction;
	}

	/**
	 * Sets a value indicating whether this command represents a save form data
	 * action.
	 * 
	 * @param on
	 *            If true, the command is treated as a save form data action.
	 */
	public void setSaveAction(final boolean on) {
		saveAction = on;
	}

	/**
	 * Determines whether this command is a send form action.
	 * 
	 * @return True if this command's action initiates a send operation;
	 *         otherwise, false.
	 */
	public boolean isSendAction() {
		return sendAction;
	}

	/**
	 * Sets a value indicating whether this command represents a send form data
	 * action.
	 * 
	 * @param on
	 *            If true, the command is treated as a send action.
	 */
	public void setSendAction(final boolean on) {
		sendAction = on;
	}

	/**
	 * Determines whether this command is a submit action.
	 * 
	 * @return True if this command's action initiates a submit operation;
	 *         otherwise, false.
	 */
	public boolean isSubmitAction() {
		return submitAction;
	}

	/**
	 * Sets a value indicating whether this command represents a submit action.
	 * 
	 * @param on
	 *            If true, the command is treated as a submit action.
	 */
	public void setSubmitAction(final boolean on) {
		submitAction = on;
	}

	/**
	 * Determines whether this command is an export form data action.
	 * 
	 * @return True if this command's action exports form data; otherwise,
	 *         false.
	 */
	public boolean isExportAction() {
		return exportAction;
	}

	/**
	 * Sets a value indicating whether this command represents an export data
	 * action.
	 * 
	 * @param on
	 *            If true, the command is treated as an export data action.
	 */
	public void setExportAction(final boolean on) {
		exportAction = on;
	}

	/**
	 * Determines whether this command is a print action.
	 * 
	 * @return True if this command's action prints; otherwise, false.
	 */
	public boolean isPrintAction() {
		return printAction;
	}

	/**
	 * Sets a value indicating whether this command represents a print action.
	 * 
	 * @param on
	 *            If true, the command is treated as a print action.
	 */
	public void setPrintAction(final boolean on) {
		printAction = on;
	}

	/**
	 * Gets the name of the cell to focus after validation.
	 * 
	 * @return The name of the cell to focus after validation.
	 */
	public String getValidationCellName() {
		return validationCellName;
	}

	/**
	 * Sets the name of the cell to focus after validation.
	 * 
	 * @param name
	 *            The name of the cell to focus after validation.
	 */
	public void setValidationCellName(final String name) {
		validationCellName = name;
	}

	//
	// Internal Methods
	//
	public String toJavaScript() {
		// Emits the shared leading constructor arguments: name, the five action flags, then the
		// validation cell name. Each is followed by a comma, including the last, so subclasses
		// append their own arguments directly. The order must match the script-side constructors.
		final StringBuilder builder = new StringBuilder();

		builder.append(JSWriter.toJavaScript(name) + ",");
		builder.append(JSWriter.toJavaScript(saveAction) + ",");
		builder.append(JSWriter.toJavaScript(sendAction) + ",");
		builder.append(JSWriter.toJavaScript(submitAction) + ",");
		builder.append(JSWriter.toJavaScript(exportAction) + ",");
		builder.append(JSWriter.toJavaScript(printAction) + ",");
		builder.append(JSWriter.toJavaScript(validationCellName) + ",");

		return builder.toString();
	}

	//
	// Fields
	//
	private String name;
	/**
	 * builtIn is not part of the toJavaScript output.
	 */
	private boolean builtIn;
	private boolean saveAction = false;
	private boolean sendAction = false;
	private boolean submitAction = false;
	private boolean exportAction = false;
	private boolean printAction = false;
	/**
	 * Null by default. It is passed to JSWriter like the name.
	 */
	private String validationCellName = null;
}

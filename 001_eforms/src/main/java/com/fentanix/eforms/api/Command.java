package com.fentanix.eforms.api;

import com.fentanix.eforms.core.commands.CommandImpl;
import com.fentanix.eforms.core.integration.services.UserContext;

/**
 * Wraps a CommandImpl. Every setter calls assertCustom first, so built-in commands can be read but
 * never changed through this class. Getters have no such check.
 */
public class Command
{
  /**
   * Returns the Command object.
   */
  CommandImpl getCommand()
  {
	return command;
  }

  /**
   * Returns the name of the Command object.
   */
  public String getName()
  {
	return command.getName();
  }

  /**
   * Returns whether the command is built-in or a custom command.
   */
  public boolean isBuiltIn()
  {
	return command.isBuiltIn();
  }

  /**
   * Gets or sets whether the command includes Save Action.
   * 
   * exception FormException[InvalidArgument]
   */
  public boolean isSaveAction()
  {
	return command.isSaveAction();
  }

  /**
   * Gets or sets whether the command includes Save Action.
   * 
   * exception FormException[InvalidArgument]
   */
  public void setSaveAction(boolean value)
  {
	// The check comes before the write, so a built-in command is left untouched when the call
	// fails.
	assertCustom();
	command.setSaveAction(value);
  }

  /**
   * Gets or sets whether the command includes Send Action.
   * 
   * exception FormException[InvalidArgument]
   */
  public boolean isSendAction()
  {
	return command.isSendAction();
  }

  /**
   * Gets or sets whether the command includes Send Action.
   * 
   * exception FormException[InvalidArgument]
   */
  public void setSendAction(boolean value)
  {
	assertCustom();
	command.setSendAction(value);
  }

  /**
   * Gets or sets whether the command includes Submit Action.
   * 
   * exception FormException[InvalidArgument]
   */
  public boolean isSubmitAction()
  {
	return command.isSubmitAction();
  }

  /**
   * Gets or sets whether the command includes Submit Action.
   * 
   * exception FormException[InvalidArgument]
   */
  public void setSubmitAction(boolean value)
  {
	assertCustom();
	command.setSubmitAction(value);
  }

  /**
   * Gets or sets whether the command includes Export Action.
   * 
   * exception FormException[InvalidArgument]
   */
  public boolean isExportAction()
  {
	return command.isExportAction();
  }

  /**
   * Gets or sets whether the command includes Export Action.
   * 
   * exception FormException[InvalidArgument]
   */
  public void setExportAction(boolean value)
  {
	assertCustom();
	command.setExportAction(value);
  }

  /**
   * Gets or sets whether the command includes Print Action.
   * 
   * exception FormException[InvalidArgument]
   */
  public boolean isPrintAction()
  {
	return command.isPrintAction();
  }

  /**
   * Gets or sets whether the command includes Print Action.
   * 
   * exception FormException[InvalidArgument]
   */
  public void setPrintAction(boolean value)
  {
	assertCustom();
	command.setPrintAction(value);
  }

  /**
   * Gets or sets the name of the validation cell associated with a Save, Send,
   * Submit, Export, or Print command.
   * 
   * exception FormException[InvalidArgument]
   */
  public String getValidationCellName()
  {
	return command.getValidationCellName();
  }

  /**
   * Gets or sets the name of the validation cell associated with a Save, Send,
   * Submit, Export, or Print command.
   * 
   * exception FormException[InvalidArgument]
   */
  public void setValidationCellName(String value)
  {
	assertCustom();
	command.setValidationCellName(value);
  }

  /////////////////////////////////////////////////////////////////////////////
  // Protected Members
  /////////////////////////////////////////////////////////////////////////////

  Command(CommandImpl command)
  {
	this.command = command;
  }

  /**
   * Throws FormException of type InvalidArgument when the command is built in. The message is
   * fetched through UserContext by key, with the English text passed alongside.
   */
  protected void assertCustom()
  {
	if (isBuiltIn())
	{
	  String message = UserContext.getString
		  ("CommandImpl.assertCustom.builtIn",
		   "You cannot modify a built-in command.");
	  throw new FormException(FormExceptionType.InvalidArgument,
							  message);
	}
  }

  /**
   * Protected, so a subclass can reach the implementation directly and bypass assertCustom.
   */
  protected CommandImpl command;

}

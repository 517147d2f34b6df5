package com.fentanix.eforms.api;

import com.fentanix.eforms.core.commands.CommandCollectionImpl;
import com.fentanix.eforms.core.commands.CommandImpl;
import com.fentanix.eforms.core.commands.HttpCommandImpl;
import com.fentanix.eforms.core.commands.ScriptCommandImpl;

import java.util.Iterator;

public class CommandCollection
{
  /**
   * Returns the collection's underlying implementation object.
   */
  CommandCollectionImpl getCommandCollection()
  {
	return commands;
  }

  /**
   * Returns whether the collection is built-in.
   */
  public boolean isBuiltIn()
  {
	return commands.isBuiltIn();
  }

  /**
   * Adds a command object to the collection.
   */
  public void add(Command command)
  {
	commands.add(command.getCommand());
  }

  /**
   * Adds a collection of command objects to the existing collection.
   */
  public void add(CommandCollection commands)
  {
	// The parameter shadows the field here: this.commands is the target, and the argument's
	// implementation collection is what gets added.
	this.commands.add(commands.getCommandCollection());
  }

  /**
   * Removes a command object from the collection.
   */
  public void remove(Command command)
  {
	// Removal is matched on the command's implementation object, not on its wrapper.
	commands.remove(command.getCommand());
  }

  /**
   * Clears the collection.
   */
  public void clear()
  {
	commands.clear();
  }

  /**
   * Returns the command with the specified name.
   */
  public Command get(String name)
  {
	return getCommandWrapper(commands.get(name));
  }

  /**
   * Returns the command specified by the index passed in.
   */
  public Command get(int index)
  {
	return getCommandWrapper(commands.get(index));
  }

  /**
   * Returns the first command with the specified name or null if it is not
   * found.
   */
  public Command find(String name)
  {
	return getCommandWrapper(commands.find(name));
  }

  /**
   * Returns the number of commands in the collection.
   */
  public int count()
  {
	return commands.count();
  }

  /**
   * Returns an iterator over the commands in the collection.
   */
  public Iterator iterator()
  {
	return new CommandCollectionIterator(commands.iterator());
  }

  /////////////////////////////////////////////////////////////////////////////
  // Protected Members
  /////////////////////////////////////////////////////////////////////////////

  CommandCollection(CommandCollectionImpl commands)
  {
	this.commands = commands;
  }

  Command getCommandWrapper(CommandImpl command)
  {
	// Null stays null. An HTTP or script command is wrapped in its own type, so the result can be
	// cast to HttpCommand or ScriptCommand. Each call builds a new wrapper, so fetching the same
	// command twice gives two distinct wrappers around one implementation.
	if (command instanceof HttpCommandImpl)
	  return new HttpCommand((HttpCommandImpl) command);
	if (command instanceof ScriptCommandImpl)
	  return new ScriptCommand((ScriptCommandImpl) command);
	return (command != null ? new Command(command) : null);
  }
  
  /////////////////////////////////////////////////////////////////////////////
  // Private Members
  /////////////////////////////////////////////////////////////////////////////

  private CommandCollectionImpl commands;

  private class CommandCollectionIterator implements Iterator
  {
	public CommandCollectionIterator(Iterator it)
	{
	  this.it = it;
	}

	public boolean hasNext()
	{
	  return it.hasNext();
	}

	public Object next()
	{
	  // Goes through getCommandWrapper, so a null element yields null rather than a wrapper.
	  return getCommandWrapper((CommandImpl) it.next());
	}

	public void remove()
	{
	  // Removal through the iterator is not supported; use remove(Command) instead.
	  throw new UnsupportedOperationException();
	}

	private Iterator it;
  }
}

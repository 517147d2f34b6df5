package com.fentanix.eforms.core.commands;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.utilities.StringBuilder;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Represents a logical collection of Command objects.
 */
public class CommandCollectionImpl {
	/**
	 * Constructs the object. The commands contained in this collection are
	 * assumed to not be built in.
	 */
	public CommandCollectionImpl() {
		this(false);
	}

	/**
	 * Constructs the object.
	 */
	public CommandCollectionImpl(final boolean builtIn) {
		this.builtIn = builtIn;
	}

	/**
	 * Returns a boolean indicating whether or not all the commands in the
	 * collection are built in.
	 * 
	 * @return True if all the commands in the collection are built in;
	 *         otherwise, false.
	 */
	public boolean isBuiltIn() {
		return builtIn;
	}

	/**
	 * Adds a command to the collection. If a command having the same name
	 * already exists in the collection, an exception will be generated.
	 * 
	 * @param command
	 *            The CommandImpl to add.
	 * @exception FormException
	 *                {@link FormException} A command with the specified name
	 *                already exists in the collection.
	 */
	public void add(final CommandImpl command) {
		//
		// Make sure the specified name doesn't already exist
		//
		final String key = command.getName().toLowerCase();
		// The key is the lowercased name, so names that differ only in case count as duplicates. A
		// command with a null name throws NullPointerException here.
		final Integer index = (Integer) hash.get(key);
		if (index == null) {
			//
			// Add the new command
			//
			hash.put(key, new Integer(list.size()));
			// The index stored above is list.size() taken before this add, which is the slot the
			// command lands in. For example, a third command is stored under 2. hash and list must
			// always change together.
			list.add(command);
		} else {
			//
			// The target name already exists
			//
			final String msg = UserContext.getString("CommandCollectionImpl.add.commandAlreadyExists",
					"A command named \"{0}\" already exists.", command.getName());
			throw new FormException(FormExceptionType.InvalidArgument, msg);
		}
	}

	/**
	 * Adds commands one at a time in iteration order. If a duplicate throws partway through, the
	 * commands before it stay added.
	 */
	public void add(final CommandCollectionImpl collection) {
		final Iterator iterator = collection.iterator();
		while (iterator.hasNext()) {
			final CommandImpl command = (CommandImpl) iterator.next();
			add(command);
		}
	}

	/**
	 * Removes a command from the collection.
	 * 
	 * @param command
	 *            The CommandImpl to remove.
	 */
	public void remove(final CommandImpl command) {
		//
		// Make sure the specified command exists
		//
		final String key = command.getName().toLowerCase();
		// Matches by name, not by object identity. Any command with the same name in any case
		// removes the stored one. An unknown name does nothing.
		final Integer index = (Integer) hash.get(key);
		if (index != null) {
			//
			// Remove the command from the list and hash table
			//
			final int ndx = index.intValue();
			// list.remove shifts every later element down by one, so the stored indexes above ndx
			// must drop by one. For example, removing index 1 from [a, b, c] moves c from 2 to 1.
			list.remove(ndx);
			hash.remove(key);

			//
			// Adjust the index values for entries in the hash table having
			// indexes above the one for the target command
			//
			final Enumeration keys = hash.keys();
			// Only the values of existing keys are replaced while enumerating. No keys are added
			// or removed during the loop.
			while (keys.hasMoreElements()) {
				final String name = (String) keys.nextElement();
				final int i = ((Integer) hash.get(name)).intValue();

				if (i > ndx) {
					hash.put(name, new Integer(i - 1));
				}
			}
		}
	}

	/**
	 * Removes all commands from the command collection.
	 */
	public void clear() {
		// Remove all the items
		hash.clear();
		// Both structures are cleared together so that hash never points into an emptied list.
		list.clear();

	}

	/**
	 * Returns the {@link CommandImpl} with the specified name. The search is
	 * not case-sensitive.
	 * <p>
	 * If the command does not exist in the collection, an exception is thrown.
	 * 
	 * @param name
	 *            The name of the command.
	 * @return The command with the specified name.
	 * @exception FormException
	 *                {@link FormException} No command with the specified name
	 *                was found in the collection.
	 */
	public CommandImpl get(final String name) {
		final CommandImpl command = find(name);

		if (command == null) {
			//
			// Generate an exception
			//
			final String msg = UserContext.getString("CommandCollectionImpl.get.commandNotFound",
					"A command named \"{0}\" was not found.", name);
			throw new FormException(FormExceptionType.InvalidArgument, msg);
		}

		return command;
	}

	/**
	 * Returns the {@link CommandImpl} at the specified index within the
	 * collection.
	 * 
	 * @param index
	 *            The index of the command to return.
	 * @return The command at the specified index.
	 * @exception IndexOutOfBoundsException
	 *                The value specified is negative or the value is equal to
	 *                or larger than the collection count.
	 */
	public CommandImpl get(final int index) {
		// Positions follow insertion order, closed up after removals.
		return (CommandImpl) list.get(index);
	}

	/**
	 * Returns the {@link CommandImpl} with the specified name. The search is
	 * not case-sensitive.
	 * <p>
	 * If the command does not exist in the collection, null is returned.
	 * 
	 * @param name
	 *            The name of the command.
	 * @return The command with the specified name if found; otherwise, null.
	 */
	public CommandImpl find(final String name) {
		//
		// Lookup the command with the specified name
		//
		CommandImpl command = null;
		// A null name returns null here, and get(String) then reports it as not found.
		if (name != null) {
			final String key = name.toLowerCase();
			final Integer index = (Integer) hash.get(key);
			if (index != null) {
				command = (CommandImpl) list.get(index.intValue());
			}
		}
		return command;
	}

	/**
	 * Gets the number of commands in the collection.
	 * 
	 * @return The number of commands in the collection.
	 */
	public int count() {
		return list.size();
	}

	public Iterator iterator() {
		// Iterates the live list. Removals must go through remove(CommandImpl) so that the indexes
		// in hash stay in step.
		return list.iterator();
	}

	/**
	 * Emits one $add statement per command, in list order, each ending with a newline. An empty
	 * collection yields an empty string.
	 */
	public String toJavaScript() {
		final StringBuilder builder = new StringBuilder();

		final Iterator iterator = iterator();
		while (iterator.hasNext()) {
			final CommandImpl command = (CommandImpl) iterator.next();
			builder.append("$.$frmProxy.commandMgr.$add(");
			builder.append(command.toJavaScript());
			builder.append(");\n");
		}

		return builder.toString();
	}

	/**
	 * This flag is only reported by isBuiltIn. add does not compare it with the commands' own
	 * flags.
	 */
	private boolean builtIn;
	private Hashtable hash = new Hashtable();
	private ArrayList list = new ArrayList();
}

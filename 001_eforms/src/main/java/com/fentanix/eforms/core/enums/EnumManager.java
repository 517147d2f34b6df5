package com.fentanix.eforms.core.enums;

import com.fentanix.eforms.api.Enum;
import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Registry of the constants of every Enum class. Each constant registers itself from the Enum
 * constructor while its class initializes, so the constants of a class are kept in declaration
 * order, and that order gives the ordinal (from 0).
 */
public class EnumManager
{
	// Prevent construction
	private EnumManager() { }

	/**
	 * Registers an enum constant under its class and name. Called from the Enum constructor, after
	 * the name is set.
	 *
	 * @param e The constant to register.
	 */
	public static void register(Enum e)
	{
		synchronized (classes)
		{
			Constants constants = (Constants)classes.get(e.getClass());
			if (constants == null)
			{
				constants = new Constants();
				classes.put(e.getClass(), constants);
			}

			constants.names.put(e.toString(), e);
			constants.list.add(e);
		}
	}

	/**
	 * Gets the ordinal of a registered constant: its position among the constants of its class, in
	 * declaration order, from 0.
	 *
	 * @param e The constant.
	 *
	 * @return The ordinal.
	 */
	public static int toOrdinal(Enum e)
	{
		// Exceptions are built outside the lock, because building the message may initialize
		// other classes, whose constants register here.
		synchronized (classes)
		{
			Constants constants = (Constants)classes.get(e.getClass());
			if (constants != null)
			{
				for (int i = 0; i < constants.list.size(); i++)
				{
					if (constants.list.get(i) == e)
					{
						return i;
					}
				}
			}
		}

		throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("EnumManager.toOrdinal.notRegistered", "The value \"{0}\" is not a registered constant of {1}.", e.toString(), e.getClass().getName()));
	}

	/**
	 * Gets the constant of a class with the specified name. The name is case-sensitive.
	 *
	 * @param enumClass The Enum class.
	 * @param name The name of the constant.
	 *
	 * @return The registered constant.
	 */
	public static Enum valueOf(Class enumClass, String name)
	{
		Enum result = null;
		synchronized (classes)
		{
			Constants constants = (Constants)classes.get(enumClass);
			if (constants != null && name != null)
			{
				result = (Enum)constants.names.get(name);
			}
		}

		if (result == null)
		{
			throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("EnumManager.valueOf.invalidName", "\"{0}\" is not a valid name for {1}.", name, enumClass.getName()));
		}
		return result;
	}

	/**
	 * Gets the constant of a class with the specified ordinal.
	 *
	 * @param enumClass The Enum class.
	 * @param ordinal The ordinal of the constant, from 0.
	 *
	 * @return The registered constant.
	 */
	public static Enum valueOf(Class enumClass, int ordinal)
	{
		Enum result = null;
		synchronized (classes)
		{
			Constants constants = (Constants)classes.get(enumClass);
			if (constants != null && ordinal >= 0 && ordinal < constants.list.size())
			{
				result = (Enum)constants.list.get(ordinal);
			}
		}

		if (result == null)
		{
			throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("EnumManager.valueOf.invalidOrdinal", "{0} is not a valid ordinal for {1}.", new Integer(ordinal), enumClass.getName()));
		}
		return result;
	}

	/**
	 * The constants of one class, by name and in declaration order.
	 */
	private static class Constants
	{
		Hashtable names = new Hashtable();
		ArrayList list = new ArrayList();
	}

	// The constants of every registered class, keyed by Class. Also the lock for all access.
	private static final Hashtable classes = new Hashtable();
}

package com.fentanix.eforms.api;

import com.fentanix.eforms.core.enums.EnumManager;

/**
 * Defines the data type of a {@link Value}.
 * <p>
 * This is a pseudo-enum class: there is a single instance of each value of
 * the class, so equality testing can be done with the == operator. The
 * ValueType class provides a valueOf method if needed.
 */
public class ValueType extends Enum {
	/**
	 * Null.
	 */
	public static final ValueType Null = new ValueType("Null");

	/**
	 * String.
	 */
	public static final ValueType String = new ValueType("String");

	/**
	 * Number.
	 */
	public static final ValueType Number = new ValueType("Number");

	/**
	 * Boolean.
	 */
	public static final ValueType Boolean = new ValueType("Boolean");

	/**
	 * Date.
	 */
	public static final ValueType Date = new ValueType("Date");

	/**
	 * Time.
	 */
	public static final ValueType Time = new ValueType("Time");

	/**
	 * DateTime.
	 */
	public static final ValueType DateTime = new ValueType("DateTime");

	/**
	 * Signature.
	 */
	public static final ValueType Signature = new ValueType("Signature");

	/**
	 * Picture.
	 */
	public static final ValueType Picture = new ValueType("Picture");

	/**
	 * Array.
	 */
	public static final ValueType Array = new ValueType("Array");

	//
	// No other ValueTypes may be defined
	//
	private ValueType(final String name) {
		// The constructor is private, so the constants above are the only instances. That is what
		// makes comparing ValueTypes with == correct.
		super(name);
	}

	//
	// Class methods

	/**
	 * Finds a {@link ValueType} instance.
	 * <p>
	 * This method returns the ValueType instance whose
	 * {@link ValueType#toString toString} method returns the specified value.
	 * 
	 * @param value
	 *            The name of the ValueType to find.
	 * @return The ValueType based on the specified name.
	 * @see Enum#toString
	 */
	public static ValueType valueOf(final String value) {
		// Looks up a name through EnumManager. The Class object is resolved on first use and kept
		// in valueTypeClass for later calls.
		return (ValueType) EnumManager.valueOf(
				valueTypeClass == null ? (valueTypeClass = loadClass("com.fentanix.eforms.api.ValueType")) : valueTypeClass,
				value);
	}

	//
	// Non-public class methods
	//

	// Finds an instance of this class
	static ValueType valueOf(final int value) {
		// The same lookup as valueOf(String), but by integer. It is package-private.
		return (ValueType) EnumManager.valueOf(
				valueTypeClass == null ? (valueTypeClass = loadClass("com.fentanix.eforms.api.ValueType")) : valueTypeClass,
				value);
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so callers
	 * need no throws clause.
	 */
	static Class loadClass(final String name) {
		try {
			return Class.forName(name);
		} catch (final ClassNotFoundException e) {
			// Rethrow exception as a NoClassDefFoundError
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Lazily loaded Class object of this type
	static Class valueTypeClass;
}

/*
 * Wraps a single form value tagged with a ValueType: null, string, number, boolean, date, time,
 * date-time, signature, picture, or an array marked as either a list or a column. Values come in
 * through the typed constructors, through parseCanonical on a one-letter type code plus colon, or
 * through the parseX methods that hand a string value to a formatter. They go out through
 * asString, asCanonicalString and the asX conversions, which delegate to the matching formatter's
 * format or parse. compareTo defines both ordering and equality: same-typed values compare
 * natively, while mixed types are coerced, with null matching zero, numbers compared numerically
 * against convertible values, and other mixes compared as text.
 */
package com.fentanix.eforms.core.datamodel;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.ValueType;
import com.fentanix.eforms.core.datamodel.details.DateDetailImpl;
import com.fentanix.eforms.core.datamodel.details.DateTimeDetailImpl;
import com.fentanix.eforms.core.datamodel.details.PictureDetailImpl;
import com.fentanix.eforms.core.datamodel.details.SignatureDetailImpl;
import com.fentanix.eforms.core.datamodel.details.TimeDetailImpl;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.templatemodel.formatters.BooleanFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.DateFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.DateTimeFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.NumberFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.PictureFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.SignatureFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.TimeFormatter;

public class ValueImpl
{

	public ValueImpl()
	{
		type = ValueType.Null;
	}

	/**
	 * Null and empty text both become the Null type, so new ValueImpl("") reports isNull() and
	 * asString() gives "" back.
	 */
	public ValueImpl(String value)
	{
		if ((value != null) && (value.length() > 0))
		{
			type = ValueType.String;
			this.value = value;
		}
		else
		{
			type = ValueType.Null;
		}
	}

	public ValueImpl(double value)
	{
		type = ValueType.Number;
		this.value = new Double(value);
	}

	public ValueImpl(boolean value)
	{
		type = ValueType.Boolean;
		// The shared Boolean constants are stored so that compareTo can rely on equals between two
		// boolean values.
		this.value = value ? Boolean.TRUE : Boolean.FALSE;
	}

	public ValueImpl(DateDetailImpl value)
	{
		type = ValueType.Date;
		this.value = value;
	}

	public ValueImpl(TimeDetailImpl value)
	{
		type = ValueType.Time;
		this.value = value;
	}

	public ValueImpl(DateTimeDetailImpl value)
	{
		type = ValueType.DateTime;
		this.value = value;
	}

	public ValueImpl(SignatureDetailImpl value)
	{
		type = ValueType.Signature;
		this.value = value;
	}

	public ValueImpl(PictureDetailImpl value)
	{
		type = ValueType.Picture;
		this.value = value;
	}

	/**
	 * The array is stored as given, not copied, so later writes by the caller show through; isList
	 * separates lists from columns and only matters for the Array type.
	 */
	public ValueImpl(ValueImpl[] value, boolean isList)
	{
		type = ValueType.Array;
		this.value = value;
		this.isList = isList;
	}

	public ValueType getType()
	{
		return type;
	}

	public boolean isNull()
	{
		return type == ValueType.Null;
	}

	public boolean isString()
	{
		return type == ValueType.String;
	}

	public boolean isNumber()
	{
		return type == ValueType.Number;
	}

	public boolean isBoolean()
	{
		return type == ValueType.Boolean;
	}

	public boolean isDate()
	{
		return type == ValueType.Date;
	}

	public boolean isTime()
	{
		return type == ValueType.Time;
	}

	public boolean isDateTime()
	{
		return type == ValueType.DateTime;
	}

	public boolean isSignature()
	{
		return type == ValueType.Signature;
	}

	public boolean isPicture()
	{
		return type == ValueType.Picture;
	}

	public boolean isArray()
	{
		return type == ValueType.Array;
	}

	public boolean isColumn()
	{
		return type == ValueType.Array && !isList;
	}

	public boolean isList()
	{
		return type == ValueType.Array && isList;
	}

	/**
	 * The input must be at least two characters with a colon second, e.g. "n:12" splits into code
	 * "n" and text "12", while "n" or "nn:1" throws InvalidArgument.
	 */
	public static ValueImpl parseCanonical(String canonicalString)
	{
		if ((canonicalString == null) ||
			(canonicalString.length() < 2) ||
			(!":".equals(canonicalString.substring(1, 2))))
		{
			String message = UserContext.getString(
				"ValueImpl.parseCanonical.invalidString",
				"\"{0}\" is not a valid canonical string.",
				canonicalString);
			throw new FormException(FormExceptionType.InvalidArgument, message);
		}
		// A bare prefix such as "t:" leaves an empty value text, which the string branch turns
		// into Null.
		String typeCode = canonicalString.substring(0, 1);
		String value = canonicalString.substring(2);
		// "x" with an empty value is null; "x" with a value is a date time
		if ("x".equals(typeCode) && (value.length() == 0))
			return new ValueImpl();
		else if ("t".equals(typeCode))
			return parseCanonicalString(value);
		else if ("n".equals(typeCode))
			return parseCanonicalNumber(value);
		else if ("b".equals(typeCode))
			return parseCanonicalBoolean(value);
		else if ("d".equals(typeCode))
			return parseCanonicalDate(value);
		else if ("m".equals(typeCode))
			return parseCanonicalTime(value);
		else if ("x".equals(typeCode))
			return parseCanonicalDateTime(value);
		else if ("s".equals(typeCode))
			return parseCanonicalSignature(value);
		else if ("p".equals(typeCode))
			return parseCanonicalPicture(value);
		// Reached for any code not matched above, including upper-case letters.
		String message = UserContext.getString(
			"ValueImpl.parseCanonical.invalidType", "\"{0}\" is an invalid canonical type.", typeCode);
		throw new FormException(FormExceptionType.InvalidArgument, message);
	}

	public static ValueImpl parseCanonicalString(String canonicalString)
	{
		// The canonical string form is the text itself, so "t:abc" gives the String "abc".
		return new ValueImpl(canonicalString);
	}

	public static ValueImpl parseCanonicalNumber(String canonicalString)
	{
		return new ValueImpl(Canonicalizer.parseNumber(canonicalString));
	}

	public static ValueImpl parseCanonicalBoolean(String canonicalString)
	{
		return new ValueImpl(Canonicalizer.parseBoolean(canonicalString));
	}

	public static ValueImpl parseCanonicalDate(String canonicalString)
	{
		return new ValueImpl(Canonicalizer.parseDate(canonicalString));
	}

	public static ValueImpl parseCanonicalTime(String canonicalString)
	{
		return new ValueImpl(Canonicalizer.parseTime(canonicalString));
	}

	public static ValueImpl parseCanonicalDateTime(String canonicalString)
	{
		return new ValueImpl(Canonicalizer.parseDateTime(canonicalString));
	}

	public static ValueImpl parseCanonicalSignature(String canonicalString)
	{
		return new ValueImpl(Canonicalizer.parseSignature(canonicalString));
	}

	public static ValueImpl parseCanonicalPicture(String canonicalString)
	{
		return new ValueImpl(Canonicalizer.parsePicture(canonicalString));
	}

	public static ValueImpl parseString(String formattedString)
	{
		return new ValueImpl(formattedString);
	}

	public static ValueImpl parseNumber(String formattedString)
	{
		// The text is wrapped as a String value first, so empty text reaches the formatter as a
		// Null value.
		return new NumberFormatter().parse(new ValueImpl(formattedString));
	}

	public static ValueImpl parseBoolean(String formattedString)
	{
		return new BooleanFormatter().parse(new ValueImpl(formattedString));
	}

	public static ValueImpl parseDate(String formattedString)
	{
		return new DateFormatter().parse(new ValueImpl(formattedString));
	}

	public static ValueImpl parseTime(String formattedString)
	{
		return new TimeFormatter().parse(new ValueImpl(formattedString));
	}

	public static ValueImpl parseDateTime(String formattedString)
	{
		return new DateTimeFormatter().parse(new ValueImpl(formattedString));
	}

	public static ValueImpl parseSignature(String formattedString)
	{
		return new SignatureFormatter().parse(new ValueImpl(formattedString));
	}

	public static ValueImpl parsePicture(String formattedString)
	{
		return new PictureFormatter().parse(new ValueImpl(formattedString));
	}

	/**
	 * Arrays are rendered by joining each element's own asString with commas, e.g. a list of the
	 * strings "a" and "b" gives "a,b".
	 */
	public String asString()
	{
		if (type == ValueType.Null)
			return "";
		if (type == ValueType.String)
			return (String) value;
		if (type == ValueType.Number)
			return (String) new NumberFormatter().format(this).value;
		if (type == ValueType.Boolean)
			return (String) new BooleanFormatter().format(this).value;
		if (type == ValueType.Date)
			return (String) new DateFormatter().format(this).value;
		if (type == ValueType.Time)
			return (String) new TimeFormatter().format(this).value;
		if (type == ValueType.DateTime)
			return (String) new DateTimeFormatter().format(this).value;
		if (type == ValueType.Signature)
			return (String) new SignatureFormatter().format(this).value;
		if (type == ValueType.Picture)
			return (String) new PictureFormatter().format(this).value;
		if (type == ValueType.Array)
		{
			StringBuffer buffer = new StringBuffer();
			ValueImpl[] values = (ValueImpl[]) value;
			for (int i = 0; i < values.length; i++)
			{
				if (i > 0)
					buffer.append(",");
				buffer.append(values[i].asString());
			}
			return buffer.toString();
		}
		throw new FormException(FormExceptionType.InvalidCast, getStringCastErrorMessage());
	}

	public double asNumber()
	{
		// Null throws here instead of giving zero; forceNumber is the variant that falls back to
		// 0.
		if (type == ValueType.Null)
			throw new FormException(FormExceptionType.InvalidCast, getNumberCastErrorMessage());
		// Every non-null type, strings included, goes through NumberFormatter.parse, and the
		// result's payload is cast to Double.
		return ((Double) new NumberFormatter().parse(this).value).doubleValue();
	}

	public boolean asBoolean()
	{
		if (type == ValueType.Null)
			throw new FormException(FormExceptionType.InvalidCast, getBooleanCastErrorMessage());
		return ((Boolean) new BooleanFormatter().parse(this).value).booleanValue();
	}

	public DateDetailImpl asDate()
	{
		if (type == ValueType.Null)
			throw new FormException(FormExceptionType.InvalidCast, getDateCastErrorMessage());
		return (DateDetailImpl) new DateFormatter().parse(this).value;
	}

	public TimeDetailImpl asTime()
	{
		if (type == ValueType.Null)
			throw new FormException(FormExceptionType.InvalidCast, getTimeCastErrorMessage());
		return (TimeDetailImpl) new TimeFormatter().parse(this).value;
	}

	public DateTimeDetailImpl asDateTime()
	{
		if (type == ValueType.Null)
			throw new FormException(FormExceptionType.InvalidCast, getDateTimeCastErrorMessage());
		return (DateTimeDetailImpl) new DateTimeFormatter().parse(this).value;
	}

	public SignatureDetailImpl asSignature()
	{
		if (type == ValueType.Null)
			throw new FormException(FormExceptionType.InvalidCast, getSignatureCastErrorMessage());
		return (SignatureDetailImpl) new SignatureFormatter().parse(this).value;
	}

	public PictureDetailImpl asPicture()
	{
		if (type == ValueType.Null)
			throw new FormException(FormExceptionType.InvalidCast, getPictureCastErrorMessage());
		return (PictureDetailImpl) new PictureFormatter().parse(this).value;
	}

	/**
	 * A non-array comes back wrapped as a one-element array, matching getElementCount; an array
	 * value returns the stored array itself.
	 */
	public ValueImpl[] asArray()
	{
		if (type == ValueType.Array)
		{
			return (ValueImpl[]) value;
		}
		else
		{
			return new ValueImpl[]{this};
		}
	}

	/**
	 * No check of isList is made, so asColumn and asList return the same thing for lists and
	 * columns alike.
	 */
	public ValueImpl[] asColumn()
	{
		return asArray();
	}

	public ValueImpl[] asList()
	{
		return asArray();
	}

	/**
	 * Produces only the value text, without the type code and colon that parseCanonical expects;
	 * array elements are joined with commas.
	 */
	public String asCanonicalString()
	{
		String s;
		if (type == ValueType.Null)
			s = "";
		else if (type == ValueType.String)
			s = (String) value;
		else if (type == ValueType.Number)
			s = Canonicalizer.toString(((Double) value).doubleValue());
		else if (type == ValueType.Boolean)
			s = Canonicalizer.toString(((Boolean) value).booleanValue());
		else if (type == ValueType.Date)
			s = Canonicalizer.toString((DateDetailImpl) value);
		else if (type == ValueType.Time)
			s = Canonicalizer.toString((TimeDetailImpl) value);
		else if (type == ValueType.DateTime)
			s = Canonicalizer.toString((DateTimeDetailImpl) value);
		else if (type == ValueType.Signature)
			s = Canonicalizer.toString((SignatureDetailImpl) value);
		else if (type == ValueType.Picture)
			s = Canonicalizer.toString((PictureDetailImpl) value);
		else if (type == ValueType.Array)
		{
			StringBuffer buffer = new StringBuffer();
			ValueImpl[] values = (ValueImpl[]) value;
			for (int i = 0; i < values.length; i++)
			{
				if (i > 0)
					buffer.append(",");
				buffer.append(values[i].asCanonicalString());
			}
			s = buffer.toString();
		}
		else
		{
			throw new FormException(FormExceptionType.InternalError, null);
		}
		return s;
	}

	/**
	 * Only strings are lowercased into a new value; every other type returns this same instance.
	 */
	public ValueImpl toLowerCase()
	{
		if (type == ValueType.String)
		{
			String s = (String) value;
			return new ValueImpl(s.toLowerCase());
		}
		return this;
	}

	/**
	 * Equality is compareTo returning 0, so new ValueImpl() equals new ValueImpl(0d) under the
	 * null rules there.
	 */
	public boolean equals(Object obj)
	{
		return compareTo(obj) == 0;
	}

	public int compareTo(Object obj)
	{
		int compareInt;
		if (!(obj instanceof ValueImpl))
			throw new ClassCastException(getValueCastErrorMessage());
		ValueImpl rightValue = (ValueImpl) obj;
		// Arrays compare element by element only when both are lists or both are columns; a list
		// against a column drops to the mixed-type rules below.
		if ((type == ValueType.Array) &&
			(rightValue.type == ValueType.Array) &&
			(isList == rightValue.isList))
		{
			// Unequal lengths yield -1 whichever side is longer, before any element is examined.
			if (((ValueImpl[]) value).length != ((ValueImpl[]) rightValue.value).length)
				compareInt = -1;
			else
			{
				ValueImpl[] leftValues = (ValueImpl[]) value;
				ValueImpl[] rightValues = (ValueImpl[]) rightValue.value;
				for (int i = 0; i < leftValues.length; i++)
				{
					// The first differing element decides, e.g. numbers [1,2] against [1,3] give
					// -1 from the second pair.
					int arrayCompare = leftValues[i].compareTo(rightValues[i]);
					if (arrayCompare != 0)
						return arrayCompare;
				}
				compareInt = 0;
			}
		}
		else
		{
			if (type == rightValue.type)
			{
				if (type == ValueType.Null)
					return 0;
				if (type == ValueType.String)
					return ((String) value).compareTo((String) rightValue.value);
				// Double.compareTo treats NaN as equal to itself and above every other number, and
				// puts -0.0 below 0.0.
				if (type == ValueType.Number)
					return ((Double) value).compareTo((Double) rightValue.value);
				if (type == ValueType.Boolean)
				{
					if (value.equals(rightValue.value))
						return 0;
					// True sorts after false.
					return ((Boolean) value).booleanValue() ? 1 : -1;
				}
				if (type == ValueType.Date)
				{
					DateDetailImpl leftDate = (DateDetailImpl) value;
					DateDetailImpl rightDate = (DateDetailImpl) rightValue.value;
					return leftDate.compareTo(rightDate);
				}
				if (type == ValueType.Time)
				{
					TimeDetailImpl leftTime = (TimeDetailImpl) value;
					TimeDetailImpl rightTime = (TimeDetailImpl) rightValue.value;
					return leftTime.compareTo(rightTime);
				}
				if (type == ValueType.DateTime)
				{
					DateTimeDetailImpl leftDateTime = (DateTimeDetailImpl) value;
					DateTimeDetailImpl rightDateTime = (DateTimeDetailImpl) rightValue.value;
					return leftDateTime.compareTo(rightDateTime);
				}
				if (type == ValueType.Signature)
				{
					SignatureDetailImpl leftSignature = (SignatureDetailImpl) value;
					SignatureDetailImpl rightSignature = (SignatureDetailImpl) rightValue.value;
					return leftSignature.compareTo(rightSignature);
				}
				if (type == ValueType.Picture)
				{
					PictureDetailImpl leftPicture = (PictureDetailImpl) value;
					PictureDetailImpl rightPicture = (PictureDetailImpl) rightValue.value;
					return leftPicture.compareTo(rightPicture);
				}
			}
			// From here the types differ; Null equals a zero number and sorts before any other
			// value.
			if (type == ValueType.Null)
				compareInt = rightValue.isNullEquivalent() ? 0 : -1;
			else if (rightValue.type == ValueType.Null)
				compareInt = isNullEquivalent() ? 0 : 1;
			else if ((type == ValueType.Signature) ||
				(rightValue.type == ValueType.Signature) ||
				(type == ValueType.Picture) ||
				(rightValue.type == ValueType.Picture))
				compareInt = -1; // signatures and pictures are not comparable except with themselves
			else if (((type == ValueType.Number) && rightValue.isNumberEquivalent()) ||
				((rightValue.type == ValueType.Number) && isNumberEquivalent()))
				compareInt =
					new Double(this.asNumber()).compareTo(new Double(rightValue.asNumber()));
			else
				compareInt = this.asString().compareTo(rightValue.asString());
		}
		return compareInt;
	}

	public boolean isNullEquivalent()
	{
		if (type == ValueType.Null)
			return true;
		// The == test matches both 0.0 and -0.0.
		if ((type == ValueType.Number) && (((Double) value).doubleValue() == 0d))
			return true;
		return false;
	}

	public boolean isNumberEquivalent()
	{
		// Probes asNumber and reports whether it threw; since any Throwable counts as failure,
		// Null is never number-equivalent.
		try
		{
			asNumber();
		}
		catch (Throwable ex)
		{
			return false;
		}
		return true;
	}

	public boolean isBooleanEquivalent()
	{
		try
		{
			asBoolean();
		}
		catch (Throwable ex)
		{
			return false;
		}
		return true;
	}

	public double forceNumber()
	{
		try
		{
			// Null and any value the formatter rejects both give 0.
			return asNumber();
		}
		catch (Throwable ex)
		{
			// returning default number
		}
		return 0;
	}

	public boolean forceBoolean()
	{
		try
		{
			// Null and any value the formatter rejects both give false.
			return asBoolean();
		}
		catch (Throwable ex)
		{
			// returning default boolean
		}
		return false;
	}

	public int getElementCount()
	{
		// Non-arrays count as one element, consistent with asArray.
		if (type == ValueType.Array)
			return ((ValueImpl[]) value).length;
		return 1;
	}

	public ValueImpl getElement(int index)
	{
		// The message is looked up on every call, before the index is checked.
		String errorMessage = UserContext.getString(
			"ValueImpl.getElement.invalidIndex", "The \"index\" arguement is invalid.");
		if (type == ValueType.Array)
		{
			ValueImpl[] values = (ValueImpl[]) value;
			if ((index < 0) || (index >= values.length))
				throw new FormException(FormExceptionType.InvalidArgument, errorMessage);
			return values[index];
		}
		// A non-array accepts only index 0 and returns itself.
		if (index != 0)
			throw new FormException(FormExceptionType.InvalidArgument, errorMessage);
		return this;
	}

	public static String getValueCastErrorMessage()
	{
		return UserContext.getString(
			"ValueImpl.getValueCastErrorMessage.invalidCast", "That value is not Value object.");
	}

	public static String getStringCastErrorMessage()
	{
		return UserContext.getString(
			"ValueImpl.getStringCastErrorMessage.invalidCast",
			"Unable to convert that value to a string.");
	}

	public static String getNumberCastErrorMessage()
	{
		return UserContext.getString(
			"ValueImpl.getNumberCastErrorMessage.invalidCast",
			"Unable to convert that value to a number.");
	}

	public static String getBooleanCastErrorMessage()
	{
		return UserContext.getString(
			"ValueImpl.getBooleanCastErrorMessage.invalidCast",
			"Unable to convert that value to a boolean.");
	}

	public static String getDateCastErrorMessage()
	{
		return UserContext.getString(
			"ValueImpl.getDateCastErrorMessage.invalidCast",
			"Unable to convert that value to a date.");
	}

	public static String getTimeCastErrorMessage()
	{
		return UserContext.getString(
			"ValueImpl.getTimeCastErrorMessage.invalidCast",
			"Unable to convert that value to a time.");
	}

	public static String getDateTimeCastErrorMessage()
	{
		return UserContext.getString(
			"ValueImpl.getDateTimeCastErrorMessage.invalidCast",
			"Unable to convert that value to a date time.");
	}

	public static String getSignatureCastErrorMessage()
	{
		return UserContext.getString(
			"ValueImpl.getSignatureCastErrorMessage.invalidCast",
			"Unable to convert that value to a signature.");
	}

	public static String getPictureCastErrorMessage()
	{
		return UserContext.getString(
			"ValueImpl.getPictureCastErrorMessage.invalidCast",
			"Unable to convert that value to a picture.");
	}

	/**
	 * Set by every constructor, so it is never null afterwards.
	 */
	private ValueType type;
	/**
	 * Holds a String, Double, Boolean, detail object or ValueImpl[] matching type, and stays null
	 * for the Null type.
	 */
	private Object value;
	private boolean isList;

}

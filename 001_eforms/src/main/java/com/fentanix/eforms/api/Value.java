package com.fentanix.eforms.api;

import com.fentanix.eforms.core.datamodel.ValueImpl;

/**
 * A <code>value</code> is a piece of data. A value may be any of the following:
 * <ul>
 * <li>a string</li>
 * <li>a number</li>
 * <li>a boolean</li>
 * <li>a date</li>
 * <li>a time</li>
 * <li>a dateTime</li>
 * <li>a signature</li>
 * <li>a picture</li>
 * </ul>
 * <p>
 * This class is used to implement the Value type.<br/>
 * It provides factory methods to create an instance of Value.<br/>
 * It also provides methods to access the data represented by an
 * instance of this class.
 */
public class Value {
	/**
	 * The wrapped ValueImpl that every query and conversion method delegates to. It is assigned
	 * only in the constructors, so the cached detail objects below always describe the same data.
	 */
	private ValueImpl value;

	/**
	 * Creates a default instance of this class.
	 */
	public Value() {
		value = new ValueImpl();
	}

	/**
	 * Creates a <code>Value</code> with a string.
	 * 
	 * @param str
	 *            The string data.
	 */
	public Value(final String str) {
		value = new ValueImpl(str);
	}

	/**
	 * Creates a <code>Value</code> with a number.
	 * 
	 * @param number
	 *            The number data.
	 */
	public Value(final double number) {
		value = new ValueImpl(number);
	}

	/**
	 * Creates a <code>Value</code> with a boolean.
	 * 
	 * @param bool
	 *            The boolean data.
	 */
	public Value(final boolean bool) {
		value = new ValueImpl(bool);
	}

	/**
	 * Creates a <code>Value</code> with a date.
	 * 
	 * @param date
	 *            The date data.
	 */
	public Value(final DateDetail date) {
		// The argument is dereferenced here, so a null DateDetail throws NullPointerException
		// instead of producing a null value. The other detail constructors behave the same way.
		value = new ValueImpl(date.getDateDetail());
	}

	/**
	 * Creates a <code>Value</code> with a time.
	 * 
	 * @param time
	 *            The time data.
	 */
	public Value(final TimeDetail time) {
		value = new ValueImpl(time.getTimeDetail());
	}

	/**
	 * Creates a <code>Value</code> with a dateTime.
	 * 
	 * @param dateTime
	 *            The dateTime data.
	 */
	public Value(final DateTimeDetail dateTime) {
		value = new ValueImpl(dateTime.getDateTimeDetail());
	}

	/**
	 * Creates a <code>Value</code> with a signature.
	 * 
	 * @param signature
	 *            The signature data.
	 */
	public Value(final SignatureDetail signature) {
		value = new ValueImpl(signature.getSignatureDetail());
	}

	/**
	 * Creates a <code>Value</code> with a picture.
	 * 
	 * @param picture
	 *            The picture data.
	 */
	public Value(final PictureDetail picture) {
		value = new ValueImpl(picture.getPictureDetail());
	}

	/**
	 * Used by the parse factories and the package. The given ValueImpl reference is stored as is,
	 * so later changes made through that ValueImpl are seen by this Value.
	 */
	Value(final ValueImpl valueObject) {
		this.value = valueObject;
	}

	/**
	 * Returns the live ValueImpl, not a copy, so package code that changes it changes this Value
	 * as well.
	 */
	ValueImpl getValue() {
		return value;
	}

	/**
	 * Creates a <code>Value</code> by parsing a string.
	 * 
	 * @param str
	 *            The value string to parse.
	 * @return A <code>Value</code> object representing the parsed string.
	 */
	public static Value parseString(final String str) {
		// Each parse factory hands the string to the matching ValueImpl parser and wraps the
		// result. What happens on null, empty or malformed input is decided by ValueImpl, not
		// here.
		return new Value(ValueImpl.parseString(str));
	}

	/**
	 * Creates a <code>Value</code> by parsing a number.
	 * 
	 * @param number
	 *            The value number to parse.
	 * @return A <code>Value</code> object representing the parsed number.
	 */
	public static Value parseNumber(final String number) {
		return new Value(ValueImpl.parseNumber(number));
	}

	/**
	 * Creates a <code>Value</code> by parsing a boolean.
	 * 
	 * @param bool
	 *            The value string to parse.
	 * @return A <code>Value</code> object representing the parsed boolean.
	 */
	public static Value parseBoolean(final String bool) {
		return new Value(ValueImpl.parseBoolean(bool));
	}

	/**
	 * Creates a <code>Value</code> by parsing a date.
	 * 
	 * @param date
	 *            The value string to parse.
	 * @return A <code>Value</code> object representing the parsed date.
	 */
	public static Value parseDate(final String date) {
		return new Value(ValueImpl.parseDate(date));
	}

	/**
	 * Creates a <code>Value</code> by parsing a time.
	 * 
	 * @param time
	 *            The value string to parse.
	 * @return A <code>Value</code> object representing the parsed time.
	 */
	public static Value parseTime(final String time) {
		return new Value(ValueImpl.parseTime(time));
	}

	/**
	 * Creates a <code>Value</code> by parsing a dateTime.
	 * 
	 * @param dateTime
	 *            The value string to parse.
	 * @return A <code>Value</code> object representing the parsed dateTime.
	 */
	public static Value parseDateTime(final String dateTime) {
		return new Value(ValueImpl.parseDateTime(dateTime));
	}

	/**
	 * Creates a <code>Value</code> by parsing a signature.
	 * 
	 * @param sig
	 *            The value string to parse.
	 * @return A <code>Value</code> object representing the parsed signature.
	 */
	public static Value parseSignature(final String sig) {
		return new Value(ValueImpl.parseSignature(sig));
	}

	/**
	 * Creates a <code>Value</code> by parsing a picture.
	 * 
	 * @param picture
	 *            The value string to parse.
	 * @return A <code>Value</code> object representing the parsed picture.
	 */
	public static Value parsePicture(final String picture) {
		return new Value(ValueImpl.parsePicture(picture));
	}

	/**
	 * Creates a <code>Value</code> by parsing a canonical string.
	 * 
	 * @param str
	 *            The value string to parse.
	 * @return A <code>Value</code> object representing the parsed string.
	 */
	public static Value parseCanonicalString(final String str) {
		// The canonical factories differ from the ones above only in which ValueImpl parser they
		// call. Pair them with toCanonicalString when a value has to be written out and read back.
		return new Value(ValueImpl.parseCanonicalString(str));
	}

	/**
	 * Creates a <code>Value</code> by parsing a canonical number.
	 * 
	 * @param number
	 *            The value number to parse.
	 * @return A <code>Value</code> object representing the parsed number.
	 */
	public static Value parseCanonicalNumber(final String number) {
		return new Value(ValueImpl.parseCanonicalNumber(number));
	}

	/**
	 * Creates a <code>Value</code> by parsing a canonical boolean.
	 * 
	 * @param bool
	 *            The value boolean to parse.
	 * @return A <code>Value</code> object representing the parsed boolean.
	 */
	public static Value parseCanonicalBoolean(final String bool) {
		return new Value(ValueImpl.parseCanonicalBoolean(bool));
	}

	/**
	 * Creates a <code>Value</code> by parsing a canonical date.
	 * 
	 * @param date
	 *            The value date to parse.
	 * @return A <code>Value</code> object representing the parsed date.
	 */
	public static Value parseCanonicalDate(final String date) {
		return new Value(ValueImpl.parseCanonicalDate(date));
	}

	/**
	 * Creates a <code>Value</code> by parsing a canonical time.
	 * 
	 * @param time
	 *            The value time to parse.
	 * @return A <code>Value</code> object representing the parsed time.
	 */
	public static Value parseCanonicalTime(final String time) {
		return new Value(ValueImpl.parseCanonicalTime(time));
	}

	/**
	 * Creates a <code>Value</code> by parsing a canonical dateTime.
	 * 
	 * @param dateTime
	 *            The value dateTime to parse.
	 * @return A <code>Value</code> object representing the parsed dateTime.
	 */
	public static Value parseCanonicalDateTime(final String dateTime) {
		return new Value(ValueImpl.parseCanonicalDateTime(dateTime));
	}

	/**
	 * Creates a <code>Value</code> by parsing a canonical signature.
	 * 
	 * @param sig
	 *            The value signature to parse.
	 * @return A <code>Value</code> object representing the parsed signature.
	 */
	public static Value parseCanonicalSignature(final String sig) {
		return new Value(ValueImpl.parseCanonicalSignature(sig));
	}

	/**
	 * Creates a <code>Value</code> by parsing a canonical picture.
	 * 
	 * @param picture
	 *            The value picture to parse.
	 * @return A <code>Value</code> object representing the parsed picture.
	 */
	public static Value parseCanonicalPicture(final String picture) {
		return new Value(ValueImpl.parseCanonicalPicture(picture));
	}

	/**
	 * Returns the type of this value.
	 * 
	 * @return The {@link ValueType} of the value represented by this class.
	 */
	public ValueType getType() {
		return value.getType();
	}

	/**
	 * Returns a boolean indicating whether or not the value is null.
	 * 
	 * @return True if the value is null; otherwise, false.
	 */
	public boolean isNull() {
		return value.isNull();
	}

	/**
	 * Returns a boolean indicating whether or not this instance represents a
	 * string.
	 * 
	 * @return True if the this instance represents a string; otherwise, false.
	 */
	public boolean isString() {
		return value.isString();
	}

	/**
	 * Returns a boolean indicating whether or not this instance represents a
	 * number.
	 * 
	 * @return True if the this instance represents a number; otherwise, false.
	 */
	public boolean isNumber() {
		return value.isNumber();
	}

	/**
	 * Returns a boolean indicating whether or not this instance represents a
	 * boolean.
	 * 
	 * @return True if the this instance represents a boolean; otherwise, false.
	 */
	public boolean isBoolean() {
		return value.isBoolean();
	}

	/**
	 * Returns a boolean indicating whether or not this instance represents a
	 * date.
	 * 
	 * @return True if the this instance represents a date; otherwise, false.
	 */
	public boolean isDate() {
		return value.isDate();
	}

	/**
	 * Returns a boolean indicating whether or not this instance represents a
	 * time.
	 * 
	 * @return True if the this instance represents a time; otherwise, false.
	 */
	public boolean isTime() {
		return value.isTime();
	}

	/**
	 * Returns a boolean indicating whether or not this instance represents a
	 * dateTime.
	 * 
	 * @return True if the this instance represents a dateTime; otherwise, false.
	 */
	public boolean isDateTime() {
		return value.isDateTime();
	}

	/**
	 * Returns a boolean indicating whether or not this instance represents a
	 * signature.
	 * 
	 * @return True if the this instance represents a signature; otherwise,
	 *         false.
	 */
	public boolean isSignature() {
		return value.isSignature();
	}

	/**
	 * Returns a boolean indicating whether or not this instance represents a
	 * picture.
	 * 
	 * @return True if the this instance represents a picture; otherwise, false.
	 */
	public boolean isPicture() {
		return value.isPicture();
	}

	/**
	 * Returns a String representation of the value.
	 * 
	 * @return A string representation of the instance's value.
	 */
	public String toString() {
		// asString() below is built on this method, so changing what toString returns also changes
		// asString.
		return value.asString();
	}

	/**
	 * Returns the value as a number.
	 * 
	 * @return The number represented by the instance's value.
	 */
	public double toNumber() {
		return value.asNumber();
	}

	/**
	 * Returns the value as a boolean.
	 * 
	 * @return The boolean represented by the instance's value.
	 */
	public boolean toBoolean() {
		return value.asBoolean();
	}

	/**
	 * Returns an object that represents the date data. The object is created
	 * on first use and cached.
	 * 
	 * @return An object that represents this instance.
	 */
	public DateDetail toDate() {
		// The first call converts and stores the result. Every later call returns that same
		// DateDetail without converting again. The other to* detail methods follow the same
		// pattern.
		if (dateDetail == null) {
			dateDetail = new DateDetail(value.asDate());
		}
		return dateDetail;
	}

	/**
	 * Returns an object that represents the time data. The object is created
	 * on first use and cached.
	 * 
	 * @return An object that represents this instance.
	 */
	public TimeDetail toTime() {
		if (timeDetail == null) {
			timeDetail = new TimeDetail(value.asTime());
		}
		return timeDetail;
	}

	/**
	 * Returns an object that represents the dateTime data. The object is
	 * created on first use and cached.
	 * 
	 * @return An object that represents this instance.
	 */
	public DateTimeDetail toDateTime() {
		if (dateTimeDetail == null) {
			dateTimeDetail = new DateTimeDetail(value.asDateTime());
		}
		return dateTimeDetail;
	}

	/**
	 * Returns an object that represents the signature data. The object is
	 * created on first use and cached.
	 * 
	 * @return An object that represents this instance.
	 */
	public SignatureDetail toSignature() {
		if (signatureDetail == null) {
			signatureDetail = new SignatureDetail(value.asSignature());
		}
		return signatureDetail;
	}

	/**
	 * Returns an object that represents the picture data. The object is
	 * created on first use and cached.
	 * 
	 * @return An object that represents this instance.
	 */
	public PictureDetail toPicture() {
		if (pictureDetail == null) {
			pictureDetail = new PictureDetail(value.asPicture());
		}
		return pictureDetail;
	}

	/**
	 * Returns a canonical string representation of the value.
	 * 
	 * @return A canonical string representation of the instance's value.
	 */
	public String toCanonicalString() {
		return value.asCanonicalString();
	}

	/**
	 * Returns a <code>Value</code> with all data converted to a string.
	 * 
	 * @return The converted value.
	 */
	public Value asString() {
		// Every as* method returns a new Value and leaves this one and its caches unchanged.
		return new Value(toString());
	}

	/**
	 * Returns a <code>Value</code> with all data converted to a number.
	 * 
	 * @return The converted value.
	 */
	public Value asNumber() {
		return new Value(toNumber());
	}

	/**
	 * Returns a <code>Value</code> with all data converted to a boolean.
	 * 
	 * @return The converted value.
	 */
	public Value asBoolean() {
		return new Value(toBoolean());
	}

	/**
	 * Returns a <code>Value</code> with all data converted to a date.
	 * 
	 * @return The converted value.
	 */
	public Value asDate() {
		// Builds on the cached DateDetail from toDate(). The constructor then unwraps it again
		// through getDateDetail.
		return new Value(toDate());
	}

	/**
	 * Returns a <code>Value</code> with all data converted to a time.
	 * 
	 * @return The converted value.
	 */
	public Value asTime() {
		return new Value(toTime());
	}

	/**
	 * Returns a <code>Value</code> with all data converted to a dateTime.
	 * 
	 * @return The converted value.
	 */
	public Value asDateTime() {
		return new Value(toDateTime());
	}

	/**
	 * Returns a <code>Value</code> with all data converted to a signature.
	 * 
	 * @return The converted value.
	 */
	public Value asSignature() {
		return new Value(toSignature());
	}

	/**
	 * Returns a <code>Value</code> with all data converted to a picture.
	 * 
	 * @return The converted value.
	 */
	public Value asPicture() {
		return new Value(toPicture());
	}

	/**
	 * Caches for the to* detail methods. Null means that conversion has not been requested yet.
	 */
	private DateDetail dateDetail = null;
	private TimeDetail timeDetail = null;
	private DateTimeDetail dateTimeDetail = null;
	private SignatureDetail signatureDetail = null;
	private PictureDetail pictureDetail = null;
}

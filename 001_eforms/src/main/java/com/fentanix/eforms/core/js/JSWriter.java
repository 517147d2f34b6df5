/*
 * Renders Java values as JavaScript source text for the client: strings become single-quoted
 * escaped literals, numbers and booleans their toString text, and nulls the bare literal null.
 * Details and values become constructor calls on the client's $ namespace, built by calling the
 * scalar overloads field by field, so each part gets its own null check. Dates are shifted into
 * the user's time zone through UserContext, and signature images are also stored in DataCache and
 * referenced by the returned id. Any Throwable is emitted as a FormException expression.
 */
package com.fentanix.eforms.core.js;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.datamodel.details.DateDetailImpl;
import com.fentanix.eforms.core.datamodel.details.DateTimeDetailImpl;
import com.fentanix.eforms.core.datamodel.details.PictureDetailImpl;
import com.fentanix.eforms.core.datamodel.details.SignatureDetailImpl;
import com.fentanix.eforms.core.datamodel.details.SignedElement;
import com.fentanix.eforms.core.datamodel.details.SignedElementType;
import com.fentanix.eforms.core.datamodel.details.TimeDetailImpl;
import com.fentanix.eforms.core.integration.services.DataCache;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.utilities.ConversionUtils;
import com.fentanix.eforms.core.utilities.Misc;
import com.fentanix.eforms.core.utilities.StringBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

//  ===========================================================================
//  JSWriter.java
//
//	Static class for writing JavaScript literals from various data types.
//
public class JSWriter
{
	//  -----------------------------------------------------------------------
	//  >>  Static Interface
	//  -----------------------------------------------------------------------

	// Return  null for javascript
	public static String toJavaScript()
	{
		return "null";
	}

	// Convert string to javascript literal
	public static String toJavaScript( String value )
	{
		// A null string gives the unquoted literal null, so the client sees null and not the text
		// 'null'. Other strings are escaped by Misc.JSEscape and wrapped in single quotes.
		return value != null
			? "'" + Misc.JSEscape( value ) + "'"
			: "null";
	}
	
	// Write string to html
	public static String toHtml( String value )
	{
		// A null string is written as the visible text null, and other strings are escaped by
		// Misc.htmlEscape with no quotes added.
		return value != null
			? Misc.htmlEscape(value)
			: "null";
	}

	// Convert string to javascript literal with script tags escaped
	public static String escapeScriptTag( String value )
	{
		// Quoting and null handling match toJavaScript(String), but the content is escaped by
		// Misc.escapeScriptTag instead of Misc.JSEscape.
		return value != null
			? "'" + Misc.escapeScriptTag(value)		+ "'"
			: "null";
	}

	// Convert array of strings to javascript literal
	public static String toJavaScript( String[] value )
	{
		// The array itself must be non-null, since value.length is read. Null elements become
		// null, so {"a", null} gives ['a',null] and an empty array gives [].
		StringBuilder builder = new StringBuilder();
		builder.append( "[" );
		for (int i = 0; i < value.length; i++)
		{
			if (i > 0)
				builder.append( "," );
			builder.append( toJavaScript( value[ i ] ) );
		}
		builder.append( "]" );
		return builder.toString();
	}

	// Convert integer to javascript literal
	public static String toJavaScript( int value )
	{
		return new Integer( value ).toString();
	}

	// Convert boolean to javascript literal
	public static String toJavaScript( boolean value )
	{
		return value ? "true" : "false";
	}

	// Convert double to javascript literal
	public static String toJavaScript( double value )
	{
		// Double.toString output parses as JavaScript: 0.5 gives 0.5, 1e10 gives 1.0E10, and NaN
		// or the infinities give NaN, Infinity or -Infinity.
		return new Double( value ).toString();
	}

	// Convert UTC date to a javascript date constructor expressed in user local time
	public static String toJavaScript( Date date )
	{
		if (date == null)
			return "null";
		// Fields are read in the user's time zone, and the JavaScript Date constructor reads its
		// arguments as local time, so the client shows the user's wall-clock time. Calendar and
		// JavaScript both count months from 0, so 15 March 14:05:09 becomes new
		// Date(year,2,15,14,5,9), and milliseconds are dropped.
		Calendar calendar = Calendar.getInstance( UserContext.getTimeZone(), UserContext.getLocale() );
		calendar.setTime( date );
		return "new Date(" +
				calendar.get( Calendar.YEAR ) + "," +
				calendar.get( Calendar.MONTH ) + "," +		// month: 0-11
				calendar.get( Calendar.DAY_OF_MONTH ) + "," +	// day: 1-31
				calendar.get( Calendar.HOUR_OF_DAY ) + "," +	// hours: 0-23
				calendar.get( Calendar.MINUTE ) + "," +		// minutes: 0-59
				calendar.get( Calendar.SECOND ) + ")";		// seconds: 0-59
	}

	// Convert binary content to ASCII base64 encoded string
	private static String toJavaScript( byte[] value )
	{
		// Base64 text uses only letters, digits, +, / and =, so it is quoted without further
		// escaping.
		return value != null
			? "'" + ConversionUtils.base64Encode( value ) + "'"
			: "null";
	}

	// Convert DateDetail to ECMAScript date literal
	public static String toJavaScript( DateDetailImpl dateDetail )
	{
		return ( dateDetail != null )
			? "new $.$DateDetail(" +
				toJavaScript( dateDetail.getYear() ) + "," +
				toJavaScript( dateDetail.getMonth() ) + "," +
				toJavaScript( dateDetail.getDay() ) + ")"
			: "null";
	}

	// Convert TimeDetail to ECMAScript time literal
	public static String toJavaScript( TimeDetailImpl timeDetail )
	{
		return ( timeDetail != null )
			? "new $.$TimeDetail(" +
				toJavaScript( timeDetail.getHours() ) + "," +
				toJavaScript( timeDetail.getMinutes() ) + "," +
				toJavaScript( timeDetail.getSeconds() ) + ")"
			: "null";
	}

	// Convert DateTimeDetail to ECMAScript datetime literal
	public static String toJavaScript( DateTimeDetailImpl dateTimeDetail )
	{
		return ( dateTimeDetail != null )
			? "new $.$DateTimeDetail(" +
				toJavaScript( dateTimeDetail.getYear() ) + "," +
				toJavaScript( dateTimeDetail.getMonth() ) + "," +
				toJavaScript( dateTimeDetail.getDay() ) + "," +
				toJavaScript( dateTimeDetail.getHours() ) + "," +
				toJavaScript( dateTimeDetail.getMinutes() ) + "," +
				toJavaScript( dateTimeDetail.getSeconds() ) + ")"
			: "null";
	}

	// Convert SignatureDetail to ECMAScript signature literal
	public static String toJavaScript( SignatureDetailImpl signatureDetail )
	{
		if (signatureDetail != null)
		{
			StringBuilder builder = new StringBuilder();
			builder.append( "new $.$SignatureDetail(" );
			builder.append( toJavaScript( signatureDetail.getVersion() ) + "," );
			// The arguments are positional. The state is written as its enum constant's name under
			// $.$SignatureState, so getState() must not return null.
			builder.append( "$.$SignatureState." + signatureDetail.getState().toString() + "," );
			builder.append( toJavaScript( signatureDetail.getSignerName() ) + "," );
			builder.append( toJavaScript( signatureDetail.getSigningTime() ) + "," );
			builder.append( toJavaScript( signatureDetail.getServiceName() ) + "," );
			builder.append( toJavaScript( signatureDetail.getServiceID() ) + "," );
			builder.append( toJavaScript( signatureDetail.getImage() ) + "," );
			builder.append( toJavaScript( signatureDetail.getImageContentType() ) + "," );
			// When an image exists, it is written inline and followed by the encoding tag base64
			// and by a cache id from DataCache.put with a null id; with no image, both of these
			// slots are null. The put runs on every rendering that has an image.
			builder.append( (signatureDetail.getImage() != null ? toJavaScript( "base64" ) : "null") + "," );
			builder.append( (signatureDetail.getImage() != null ? toJavaScript( DataCache.put( null, signatureDetail.getImage() ) ) : "null") + "," );
			builder.append( toJavaScript( signatureDetail.getTemplateID() ) + "," );
			builder.append( toJavaScript( signatureDetail.getTemplateRevision() ) + "," );
			builder.append( toJavaScript( signatureDetail.getTemplateSignature() ) + "," );
			builder.append( toJavaScript( signatureDetail.getDigestVersion() ) + "," );
			// The signed elements form an array of arrays, each starting with its type name.
			// TemplateAuthorization entries carry no value, giving for instance
			// [[$.$SignedElementType.TemplateAuthorization],[$.$SignedElementType.<type>,<value>]].
			builder.append( "[" );
			int index = 0;
			for (Iterator iterator = signatureDetail.getSignedElements().iterator(); iterator.hasNext(); )
			{
				// index only decides whether a separating comma goes before the next entry.
				if (index > 0)
					builder.append( "," );
				builder.append( "[" );
				SignedElement element = (SignedElement) iterator.next();
				SignedElementType elementType = element.getType();
				builder.append( "$.$SignedElementType." + elementType.toString() );
				if (elementType != SignedElementType.TemplateAuthorization)
				{
					builder.append( "," );
					builder.append( toJavaScript( element.getValue() ) );
				}
				builder.append( "]" );
				index++;
			}
			builder.append( "]," );
			// The encoding tag base64 is written after the raw signature even when that signature
			// is null.
			builder.append( toJavaScript( signatureDetail.getRawSignature() ) + "," );
			builder.append( toJavaScript( "base64" ) );
			builder.append( ")" );
			return builder.toString();
		}
		else
			return "null";
	}

	// Convert PictureDetail to ECMAScript picture literal
	public static String toJavaScript( PictureDetailImpl pictureDetail )
	{
		if (pictureDetail != null)
		{
			StringBuilder builder = new StringBuilder();
			builder.append( "new $.$PictureDetail(" );
			// Pictures carry no bytes inline, only the content type, cache id and hash, so the
			// client reaches the picture data through the cache id.
			builder.append( toJavaScript( pictureDetail.getContentType() ) + "," );
			builder.append( toJavaScript( pictureDetail.getCacheID() ) + "," );
			builder.append( toJavaScript( pictureDetail.getHash() ) );
			builder.append( ")" );
			return builder.toString();
		}
		else
			return "null";
	}

	// Convert Value to ECMAScript literal
	public static String toJavaScript( ValueImpl value )
	{
		// The value itself must be non-null. Kinds are tested in this fixed order and the first
		// match wins, so a string "a" gives $.$VString('a'). A value matching none of the tests
		// throws a FormException of type InternalError.
		if (value.isNull())
			return "$.$VNull()";
		else if (value.isString())
			return "$.$VString(" + JSWriter.toJavaScript( value.asString() ) + ")";
		else if (value.isNumber())
			return "$.$VNumber(" + JSWriter.toJavaScript( value.asNumber() ) + ")";
		else if (value.isBoolean())
			return "$.$VBoolean(" + JSWriter.toJavaScript( value.asBoolean() ) + ")";
		else if (value.isDate())
			return "$.$VDate(" + JSWriter.toJavaScript( value.asDate() ) + ")";
		else if (value.isTime())
			return "$.$VTime(" + JSWriter.toJavaScript( value.asTime() ) + ")";
		else if (value.isDateTime())
			return "$.$VDateTime(" + JSWriter.toJavaScript( value.asDateTime() ) + ")";
		else if (value.isSignature())
			return "$.$VSignature(" + JSWriter.toJavaScript( value.asSignature() ) + ")";
		else if (value.isPicture())
			return "$.$VPicture(" + JSWriter.toJavaScript( value.asPicture() ) + ")";
		else
			throw new FormException( FormExceptionType.InternalError, null );
	}

	// Convert Throwable to ECMAScript exception literal
	public static String toJavaScript( Throwable throwable )
	{
		// If the throwable is not a FormException, wrap it in one
		FormException exception = (throwable instanceof FormException)
			? (FormException) throwable
			: new FormException( FormExceptionType.ChainedException, null, throwable );
		// The stack trace is printed from the FormException, which is the new wrapper when the
		// input was not one, into an in-memory writer so it can be sent as a string.
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter( stringWriter );
		exception.printStackTrace( printWriter );
		String stackTrace = stringWriter.toString();
		// Create a script literal
		StringBuilder builder = new StringBuilder();
		builder.append( "new FormException(" );
		// FormException and FormExceptionType are written as bare global names, not under $, and
		// the type is emitted by its enum name.
		builder.append( "FormExceptionType." + exception.getType().toString() + "," );
		builder.append( toJavaScript( exception.getMessage() ) + "," );
		builder.append( toJavaScript( stackTrace ) + "," );
		builder.append( toJavaScript( exception.getContextData() ) );
		builder.append( ")" );
		return builder.toString();
	}
}

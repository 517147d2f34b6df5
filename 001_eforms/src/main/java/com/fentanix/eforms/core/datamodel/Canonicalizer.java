package com.fentanix.eforms.core.datamodel;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.SignatureState;
import com.fentanix.eforms.core.datamodel.details.DateDetailImpl;
import com.fentanix.eforms.core.datamodel.details.DateTimeDetailImpl;
import com.fentanix.eforms.core.datamodel.details.PictureDetailImpl;
import com.fentanix.eforms.core.datamodel.details.SignatureDetailImpl;
import com.fentanix.eforms.core.datamodel.details.SignedElement;
import com.fentanix.eforms.core.datamodel.details.SignedElementCollection;
import com.fentanix.eforms.core.datamodel.details.SignedElementType;
import com.fentanix.eforms.core.datamodel.details.TimeDetailImpl;
import com.fentanix.eforms.core.utilities.ConversionUtils;
import com.fentanix.eforms.core.utilities.StringUtils;
import com.fentanix.eforms.core.xml.CachedDocumentBuilder;
import com.fentanix.eforms.core.xml.NodeWrapper;
import com.fentanix.eforms.core.xml.XmlSerializer;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Converts values to and from their canonical text: the text that does not depend on the user's
 * locale or time zone. The canonical text is what the form data XML holds, what the browser sends
 * back, what query results carry and what signatures digest, so it must not change. For every kind,
 * parseX(toString(value)) gives the value back. The text never carries the one-letter type prefix
 * ("n:", "d:", ...); ValueImpl adds and strips that.
 *
 * <ul>
 * <li><b>Number</b>: a plain decimal with '.' as the decimal point, no grouping, no exponent and no
 *     trailing zeros, e.g. "5", "-12.5", "0.0001". Negative zero is "-0"; "NaN", "Infinity" and
 *     "-Infinity" stand for themselves. Parsing accepts anything Double.parseDouble accepts.</li>
 * <li><b>Boolean</b>: "true" or "false".</li>
 * <li><b>Date</b>: "yyyy-MM-dd", month 1-12, e.g. "2024-03-15". The fields are written as stored,
 *     zero-padded (year to 4 digits, month and day to 2).</li>
 * <li><b>Time</b>: "HH:mm:ss" on a 24 hour clock, e.g. "09:05:00".</li>
 * <li><b>DateTime</b>: the instant in UTC, to the second, as "yyyy-MM-ddTHH:mm:ssZ", e.g.
 *     "2024-03-15T17:30:00Z". Parsing also accepts the text without the trailing "Z" (still
 *     UTC).</li>
 * <li><b>Picture</b>: an XML fragment; the content type element is left out when the type is
 *     null:
 *     <pre>&lt;image&gt;&lt;contentType&gt;image/png&lt;/contentType&gt;&lt;content&gt;BASE64&lt;/content&gt;&lt;/image&gt;</pre></li>
 * <li><b>Signature</b>: the XML fragment that toElement writes, serialized without an XML
 *     declaration or white space. Children come in this order, and a child is left out when its
 *     field is null (an empty element stands for an empty string):
 *     <pre>
 * &lt;signature&gt;
 *   &lt;version&gt;2.00&lt;/version&gt;
 *   &lt;state&gt;Valid&lt;/state&gt;                       (SignatureState name)
 *   &lt;signerName&gt;Jane Doe&lt;/signerName&gt;
 *   &lt;signingTime&gt;2024-03-15T17:30:00Z&lt;/signingTime&gt;  (canonical date/time, UTC)
 *   &lt;serviceName&gt;SGP8&lt;/serviceName&gt;
 *   &lt;serviceID&gt;I-Sign (P8)&lt;/serviceID&gt;
 *   &lt;image&gt;BASE64&lt;/image&gt;
 *   &lt;imageContentType&gt;image/gif&lt;/imageContentType&gt;
 *   &lt;templateID&gt;SAMPLE-ORDER&lt;/templateID&gt;
 *   &lt;templateRevision&gt;1&lt;/templateRevision&gt;
 *   &lt;templateSignature&gt;&lt;signature&gt;...&lt;/signature&gt;&lt;/templateSignature&gt;
 *   &lt;digestVersion&gt;4.00&lt;/digestVersion&gt;
 *   &lt;signedElements&gt;
 *     &lt;signedElement type="TemplateAuthorization"/&gt;     (SignedElementType name)
 *     &lt;signedElement type="Cell" value="Qty1"/&gt;        (value left out when null)
 *   &lt;/signedElements&gt;
 *   &lt;rawSignature&gt;BASE64&lt;/rawSignature&gt;
 * &lt;/signature&gt;</pre></li>
 * </ul>
 *
 * Bytes are base64 without line breaks (ConversionUtils.base64Encode). Text that does not follow
 * these forms fails with an InvalidCast FormException.
 */
public class Canonicalizer
{
	// Prevent construction
	private Canonicalizer()
	{
	}

	// ********************************************************************
	// Number
	// ********************************************************************

	public static double parseNumber(String value)
	{
		try
		{
			return Double.parseDouble(value);
		}
		catch (NumberFormatException e)
		{
			throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getNumberCastErrorMessage(), e);
		}
	}

	public static String toString(double value)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
		{
			return Double.toString(value);
		}

		// BigDecimal drops the sign of zero, so negative zero is written by hand.
		if (value == 0d)
		{
			return (1d / value < 0d) ? "-0" : "0";
		}

		// BigDecimal.valueOf takes the shortest decimal that reads back as the same double, so the
		// plain text parses back to exactly this value.
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	// ********************************************************************
	// Boolean
	// ********************************************************************

	public static boolean parseBoolean(String value)
	{
		if ("true".equals(value))
		{
			return true;
		}
		if ("false".equals(value))
		{
			return false;
		}
		throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getBooleanCastErrorMessage());
	}

	public static String toString(boolean value)
	{
		return value ? "true" : "false";
	}

	// ********************************************************************
	// Date
	// ********************************************************************

	public static DateDetailImpl parseDate(String value)
	{
		Matcher matcher = match(datePattern, value, ValueImpl.getDateCastErrorMessage());
		try
		{
			return new DateDetailImpl(
				Integer.parseInt(matcher.group(1)),
				Integer.parseInt(matcher.group(2)),
				Integer.parseInt(matcher.group(3)));
		}
		catch (NumberFormatException e)
		{
			throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getDateCastErrorMessage(), e);
		}
	}

	public static String toString(DateDetailImpl value)
	{
		return formatDate(value.getYear(), value.getMonth(), value.getDay());
	}

	// ********************************************************************
	// Time
	// ********************************************************************

	public static TimeDetailImpl parseTime(String value)
	{
		Matcher matcher = match(timePattern, value, ValueImpl.getTimeCastErrorMessage());
		try
		{
			return new TimeDetailImpl(
				Integer.parseInt(matcher.group(1)),
				Integer.parseInt(matcher.group(2)),
				Integer.parseInt(matcher.group(3)));
		}
		catch (NumberFormatException e)
		{
			throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getTimeCastErrorMessage(), e);
		}
	}

	public static String toString(TimeDetailImpl value)
	{
		return formatTime(value.getHours(), value.getMinutes(), value.getSeconds());
	}

	// ********************************************************************
	// DateTime
	// ********************************************************************

	public static DateTimeDetailImpl parseDateTime(String value)
	{
		return new DateTimeDetailImpl(parseUtcCalendar(value, ValueImpl.getDateTimeCastErrorMessage()));
	}

	public static String toString(DateTimeDetailImpl value)
	{
		return formatUtc(value.getDateTime());
	}

	// ********************************************************************
	// Picture
	// ********************************************************************

	public static PictureDetailImpl parsePicture(String value)
	{
		Element image = parseElement(value, "image", ValueImpl.getPictureCastErrorMessage());
		NodeWrapper node = new NodeWrapper(image);
		byte[] content = ConversionUtils.base64DecodeString(getChildText(node, "content"));
		return new PictureDetailImpl(content, getChildText(node, "contentType"));
	}

	public static String toString(PictureDetailImpl value)
	{
		Document document = CachedDocumentBuilder.getBuilderInstance().newDocument();
		Element image = document.createElement("image");
		document.appendChild(image);
		appendChild(document, image, "contentType", value.getContentType());
		appendChild(document, image, "content", ConversionUtils.base64Encode(value.getContent()));
		return new XmlSerializer(image).getString(false);
	}

	// ********************************************************************
	// Signature
	// ********************************************************************

	public static SignatureDetailImpl parseSignature(String value)
	{
		return fromElement(parseElement(value, "signature", ValueImpl.getSignatureCastErrorMessage()));
	}

	public static String toString(SignatureDetailImpl value)
	{
		Document document = CachedDocumentBuilder.getBuilderInstance().newDocument();
		Element signature = toElement(document, value);
		document.appendChild(signature);
		return new XmlSerializer(signature).getString(false);
	}

	/**
	 * Creates the signature element (see the class comment) in the given document. The element is
	 * returned unattached; the caller appends it.
	 *
	 * @param document The document that owns the new element.
	 * @param value The signature.
	 *
	 * @return The signature element.
	 */
	public static Element toElement(Document document, SignatureDetailImpl value)
	{
		Element signature = document.createElement("signature");
		appendChild(document, signature, "version", value.getVersion());
		appendChild(document, signature, "state",
			(value.getState() != null) ? value.getState().toString() : null);
		appendChild(document, signature, "signerName", value.getSignerName());
		appendChild(document, signature, "signingTime",
			(value.getSigningTime() != null) ? formatUtc(value.getSigningTime()) : null);
		appendChild(document, signature, "serviceName", value.getServiceName());
		appendChild(document, signature, "serviceID", value.getServiceID());
		appendChild(document, signature, "image",
			(value.getImage() != null) ? ConversionUtils.base64Encode(value.getImage()) : null);
		appendChild(document, signature, "imageContentType", value.getImageContentType());
		appendChild(document, signature, "templateID", value.getTemplateID());
		appendChild(document, signature, "templateRevision", value.getTemplateRevision());
		if (value.getTemplateSignature() != null)
		{
			Element templateSignature = document.createElement("templateSignature");
			templateSignature.appendChild(toElement(document, value.getTemplateSignature()));
			signature.appendChild(templateSignature);
		}
		appendChild(document, signature, "digestVersion", value.getDigestVersion());
		if (value.getSignedElements() != null)
		{
			Element signedElements = document.createElement("signedElements");
			for (Iterator i = value.getSignedElements().iterator(); i.hasNext();)
			{
				SignedElement signedElement = (SignedElement)i.next();
				Element element = document.createElement("signedElement");
				element.setAttribute("type", signedElement.getType().toString());
				if (signedElement.getValue() != null)
				{
					element.setAttribute("value", signedElement.getValue());
				}
				signedElements.appendChild(element);
			}
			signature.appendChild(signedElements);
		}
		appendChild(document, signature, "rawSignature",
			(value.getRawSignature() != null) ? ConversionUtils.base64Encode(value.getRawSignature()) : null);
		return signature;
	}

	/**
	 * Rebuilds a signature from the element that toElement writes. This is the inverse of toElement;
	 * the form data reader uses it for signature cells.
	 *
	 * @param element The signature element.
	 *
	 * @return The signature.
	 */
	public static SignatureDetailImpl fromElement(Element element)
	{
		if (!"signature".equals(element.getNodeName()))
		{
			throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getSignatureCastErrorMessage());
		}
		NodeWrapper node = new NodeWrapper(element);

		String state = getChildText(node, "state");
		String signingTime = getChildText(node, "signingTime");
		String image = getChildText(node, "image");
		String rawSignature = getChildText(node, "rawSignature");

		// The nested template signature is the first element inside templateSignature.
		SignatureDetailImpl templateSignature = null;
		NodeWrapper templateSignatureNode = node.getChildByXPath("templateSignature/signature");
		if (!templateSignatureNode.isEmpty())
		{
			templateSignature = fromElement((Element)templateSignatureNode.getNode());
		}

		SignedElementCollection signedElements = null;
		NodeWrapper signedElementsNode = node.getChildByXPath("signedElements");
		if (!signedElementsNode.isEmpty())
		{
			signedElements = new SignedElementCollection();
			NodeWrapper[] children = signedElementsNode.getChildrenByXPath("signedElement");
			for (int i = 0; i < children.length; i++)
			{
				signedElements.add(new SignedElement(
					SignedElementType.valueOf(children[i].getStringValue("@type")),
					children[i].getStringValue("@value", null)));
			}
		}

		return new SignatureDetailImpl(
			getChildText(node, "version"),
			(state != null) ? SignatureState.valueOf(state) : null,
			getChildText(node, "signerName"),
			(signingTime != null) ? parseUtcCalendar(signingTime, ValueImpl.getSignatureCastErrorMessage()).getTime() : null,
			getChildText(node, "serviceName"),
			getChildText(node, "serviceID"),
			(image != null) ? ConversionUtils.base64DecodeString(image) : null,
			getChildText(node, "imageContentType"),
			getChildText(node, "templateID"),
			getChildText(node, "templateRevision"),
			templateSignature,
			getChildText(node, "digestVersion"),
			signedElements,
			(rawSignature != null) ? ConversionUtils.base64DecodeString(rawSignature) : null);
	}

	// ********************************************************************
	// Helpers
	// ********************************************************************

	/**
	 * Matches the whole text against a pattern; an InvalidCast exception with the given message is
	 * thrown if it does not match.
	 */
	private static Matcher match(Pattern pattern, String value, String errorMessage)
	{
		Matcher matcher = pattern.matcher(value);
		if (!matcher.matches())
		{
			throw new FormException(FormExceptionType.InvalidCast, errorMessage);
		}
		return matcher;
	}

	/**
	 * Reads canonical date/time text into a Gregorian calendar set to that instant in UTC.
	 */
	private static Calendar parseUtcCalendar(String value, String errorMessage)
	{
		Matcher matcher = match(dateTimePattern, value, errorMessage);
		try
		{
			Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			calendar.clear();
			calendar.set(
				Integer.parseInt(matcher.group(1)),
				Integer.parseInt(matcher.group(2)) - 1,
				Integer.parseInt(matcher.group(3)),
				Integer.parseInt(matcher.group(4)),
				Integer.parseInt(matcher.group(5)),
				Integer.parseInt(matcher.group(6)));
			return calendar;
		}
		catch (NumberFormatException e)
		{
			throw new FormException(FormExceptionType.InvalidCast, errorMessage, e);
		}
	}

	/**
	 * Writes an instant as canonical date/time text in UTC, to the second. A Gregorian calendar is
	 * used whatever the user's locale, so the text is the same for every user.
	 */
	private static String formatUtc(Date date)
	{
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		calendar.setTime(date);
		return formatDate(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH))
			+ "T"
			+ formatTime(
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND))
			+ "Z";
	}

	private static String formatDate(int year, int month, int day)
	{
		return pad(year, 4) + "-" + pad(month, 2) + "-" + pad(day, 2);
	}

	private static String formatTime(int hours, int minutes, int seconds)
	{
		return pad(hours, 2) + ":" + pad(minutes, 2) + ":" + pad(seconds, 2);
	}

	private static String pad(int value, int width)
	{
		return StringUtils.pad(Integer.toString(value), '0', width);
	}

	/**
	 * Parses an XML fragment and checks the name of its root element.
	 */
	private static Element parseElement(String value, String rootName, String errorMessage)
	{
		Document document;
		try
		{
			document = CachedDocumentBuilder.getBuilderInstance().parse(new InputSource(new StringReader(value)));
		}
		catch (Exception e)
		{
			throw new FormException(FormExceptionType.InvalidCast, errorMessage, e);
		}
		Element root = document.getDocumentElement();
		if (!rootName.equals(root.getNodeName()))
		{
			throw new FormException(FormExceptionType.InvalidCast, errorMessage);
		}
		return root;
	}

	/**
	 * Appends a child element holding the text; nothing is appended for null text.
	 */
	private static void appendChild(Document document, Element parent, String name, String text)
	{
		if (text != null)
		{
			Element child = document.createElement(name);
			child.appendChild(document.createTextNode(text));
			parent.appendChild(child);
		}
	}

	/**
	 * Gets the text of the named child element: null when the child is missing, "" when it is
	 * empty.
	 */
	private static String getChildText(NodeWrapper parent, String name)
	{
		NodeWrapper child = parent.getChildByXPath(name);
		if (child.isEmpty())
		{
			return null;
		}
		String text = child.getStringValue();
		return (text != null) ? text : "";
	}

	// Canonical text patterns
	private static final Pattern datePattern = Pattern.compile("(\\d+)-(\\d+)-(\\d+)");
	private static final Pattern timePattern = Pattern.compile("(\\d+):(\\d+):(\\d+)");
	private static final Pattern dateTimePattern =
		Pattern.compile("(\\d+)-(\\d+)-(\\d+)T(\\d+):(\\d+):(\\d+)Z?");
}

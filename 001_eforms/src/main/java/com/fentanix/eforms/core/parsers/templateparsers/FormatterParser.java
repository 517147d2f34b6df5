/*
 * Builds the formatter object for a form field by reading the "@dataType" attribute and picking a
 * type-specific child element, named by a type prefix plus the formatString suffix. The attributes
 * of that child become the arguments for one of the formatter classes. The numeric, date, time and
 * signature branches build their values through the private helpers, which turn child elements
 * into format strings or a sorted name list. A null node, or any data type that is not listed,
 * falls through to a default TextFormatter.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.formatters.BooleanFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.CharacterFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.DateFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.DateTimeFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.NumberFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.PictureFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.SignatureFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.TextFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.TimeFormatter;
import com.fentanix.eforms.core.utilities.StringBuilder;
import com.fentanix.eforms.core.xml.NodeWrapper;

import java.util.Arrays;

import org.w3c.dom.Node;

/**
 * A class for parsing elements with @c Formatter suffixes.
 */
public class FormatterParser extends Parser {
	/**
	 * Fixes the order of the three number sub-formats: positive, then negative, then zero.
	 */
	private static String[] numericTypes = { "positive", "negative", "zero" };
	/**
	 * Suffix added to every child element name, so "text" becomes "textFormat". It is not final,
	 * so a subclass can change the suffix.
	 */
	protected String formatString = "Format";

	/**
	 * Each branch below replaces fn with the type-specific child element, so later reads are
	 * relative to that child. The signature branch is the exception and keeps the outer node.
	 */
	public TemplateObject parse(TemplateObject parent, NodeWrapper fn) {
		if (fn != null) {
			String type = fn.getStringValue("@dataType");
			if ("freestyle".equals(type)) {
				fn = fn.getChildByXPath("text" + formatString);

				String caseOption = fn.getStringValue("@caseOption");
				String allowReturnCharacters = fn
						.getStringValue("@allowReturnCharacters");
				// Stays 0 unless "@limitLength" is true, so 0 is what marks an unlimited length.
				int maximumChars = 0;
				if (fn.getBooleanValue("@limitLength")) {
					maximumChars = fn.getIntValue("@maximumChars");
				}

				return new TextFormatter(caseOption, allowReturnCharacters,
						maximumChars);
			} else if ("fixedText".equals(type)) {
				fn = fn.getChildByXPath("character" + formatString);

				// This local hides the formatString field for the rest of the block. The XPath
				// just above still used the field, because the local is not yet in scope there.
				String formatString = fn.getStringValue("formatString");
				String defaultString = fn.getStringValue("defaultString");
				String matchFrom = fn.getStringValue("@matchFrom");

				return new CharacterFormatter(formatString, defaultString,
						matchFrom);
			} else if ("numeric".equals(type)) {
				fn = fn.getChildByXPath("number" + formatString);

				String decimalType = fn.getStringValue("@decimalType");
				boolean showZero = fn.getBooleanValue("@showZero");
				boolean showCurrency = fn.getBooleanValue("@showCurrency");
				boolean autoDecimal = fn.getBooleanValue("@autoDecimal");
				// Joins the three sub-formats into one string separated by ';'.
				String formatStrings = parseNumberFormatStrings(fn);

				return new NumberFormatter(formatStrings, decimalType,
						showZero, showCurrency, autoDecimal);
			} else if ("date".equals(type)) {
				fn = fn.getChildByXPath("date" + formatString);

				// The child's element names and text are concatenated into the pattern. For
				// example, children d, "/" and m give "d/m".
				String formatString = parseDateTimeFormatString(fn);

				return new DateFormatter(formatString);
			} else if ("time".equals(type)) {
				fn = fn.getChildByXPath("time" + formatString);

				String formatString = parseDateTimeFormatString(fn);

				return new TimeFormatter(formatString);
			} else if ("dateTime".equals(type)) {
				fn = fn.getChildByXPath("dateTime" + formatString);

				boolean useCurrentTime = fn.getBooleanValue("@useCurrentTime");
				int hours = fn.getIntValue("@defaultHours");
				int minutes = fn.getIntValue("@defaultMinutes");
				int seconds = fn.getIntValue("@defaultSeconds");
				// The date and time parts come from the "date" and "time" children of the dateTime
				// element and are kept as two separate patterns.
				String dateFormatString = parseDateTimeFormatString(fn
						.getChildByXPath("date"));
				String timeFormatString = parseDateTimeFormatString(fn
						.getChildByXPath("time"));

				return new DateTimeFormatter(dateFormatString,
						timeFormatString, useCurrentTime, hours, minutes,
						seconds);
			} else if ("boolean".equals(type)) {
				fn = fn.getChildByXPath("boolean" + formatString);

				// "truefalse" is passed as the fallback for when the attribute is not given.
				String display = fn.getStringValue("@display", "truefalse");

				return new BooleanFormatter(display);
			} else if ("picture".equals(type)) {
				fn = fn.getChildByXPath("picture" + formatString);
				String sizeAdjustment = fn.getStringValue("@sizeAdjustment");

				return new PictureFormatter(sizeAdjustment);
			} else if ("signature".equals(type)) {
				NodeWrapper signatureFormat = fn.getChildByXPath("signature" + formatString);

				String signatureMethodID = signatureFormat.getStringValue("@signMethodID");
				String signatureMethod = signatureFormat.getStringValue("@signMethod");
				// showDate and signAttachments are read from the outer node
				boolean showDate = fn.getBooleanValue("@showDate");
				boolean signAttachments = fn.getBooleanValue("@signAttachments");
				String[] signedCells = parseSignedCells(signatureFormat);

				return new SignatureFormatter(signatureMethodID,
						signatureMethod, showDate, signAttachments, signedCells);
			}
		}

		// Reached when fn is null or the data type matches none of the branches.
		return new TextFormatter();
	}

	/**
	 * Visits children in document order, so the order of the tokens sets the order of the output
	 * pattern.
	 */
	private String parseDateTimeFormatString(NodeWrapper fn) {
		String formatString = "";

		NodeWrapper[] tokens = fn.getChildElementsAndText();

		for (int i = 0; i < tokens.length; i++) {
			formatString += parseDateTimeToken(tokens[i]);
		}

		return formatString;
	}

	/**
	 * Always writes two ';' separators, even when a section is empty. If only "positive" is
	 * present, the result is "P;;", where P is that section's pattern.
	 */
	private String parseNumberFormatStrings(NodeWrapper fn) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < numericTypes.length; i++) {
			NodeWrapper type = fn.getChildByXPath(numericTypes[i]);
			// An absent section adds nothing, but the index check below still emits its separator.
			if (!type.isEmpty()) {
				sb.append(parseNumberFormatString(type));
			}

			if (i != numericTypes.length - 1) {
				sb.append(";");
			}
		}

		return sb.toString();
	}

	/**
	 * Builds one section as leadingChars, optional ',', leftTokens, optional '.', rightTokens,
	 * optional ',', trailingChars. For example, "$", leftComma 1, "###", usesDecimal true, "00",
	 * rightComma 0 and "" give "$,###.00".
	 */
	private StringBuilder parseNumberFormatString(NodeWrapper fn) {
		StringBuilder fs = new StringBuilder();

		fs.append(fn.getStringValue("@leadingChars"));
		if (fn.getIntValue("@leftComma") != 0) {
			fs.append(",");
		}
		fs.append(fn.getStringValue("@leftTokens"));
		if (fn.getBooleanValue("@usesDecimal")) {
			fs.append(".");
		}
		fs.append(fn.getStringValue("@rightTokens"));
		if (fn.getIntValue("@rightComma") != 0) {
			fs.append(",");
		}
		fs.append(fn.getStringValue("@trailingChars"));

		return fs;
	}

	/**
	 * Returns the element name for an element node and the text for a text node. Null,
	 * empty and other node types give "".
	 */
	public String parseDateTimeToken(NodeWrapper fn) {
		if ((fn == null) || (fn.isEmpty()))
			return "";
		switch (fn.getNodeType()) {
		case Node.ELEMENT_NODE:
			return fn.getNodeName();
		case Node.TEXT_NODE:
			return fn.getStringValue();
		}

		return "";
	}

	/**
	 * Returns one entry per signedFields/fieldName element. With none, the result is an empty
	 * array.
	 */
	public String[] parseSignedCells(NodeWrapper fn) {
		NodeWrapper[] cellNames = fn.getChildrenByXPath("signedFields/fieldName");
		String[] fieldNames = new String[cellNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			fieldNames[i] = cellNames[i].getStringValue();
		}
		// Sorts ignoring case. Arrays.sort on objects is stable, so names that differ only in case
		// keep their document order.
		Arrays.sort(fieldNames, String.CASE_INSENSITIVE_ORDER);

		return fieldNames;
	}
}

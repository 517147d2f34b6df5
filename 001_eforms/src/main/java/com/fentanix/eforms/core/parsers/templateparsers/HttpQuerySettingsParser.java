/*
 * Turns an HTTP query element into an HttpQuerySettings for the query type given to the
 * constructor. Every query first gets its server and cgi text parsed into calculations by the
 * factory-supplied inline text parser. A Lookup then reads only a field-data delimiter. A Submit
 * also reads the post format, custom headers, and data-file, attachment and field-data options.
 * Any unsupported post format or encoding makes parse return null rather than partial settings.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.queries.HttpPostFormat;
import com.fentanix.eforms.core.queries.HttpQuerySettings;
import com.fentanix.eforms.core.queries.QueryType;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A class for parsing HTTP query information from the XML Template.
 */
public class HttpQuerySettingsParser extends Parser {
	protected QueryType queryType;

	public HttpQuerySettingsParser(AbstractParserFactory parserFactory,
			QueryType queryType) {
		this.queryType = queryType;

		// The factory's parser is cast to InlineTextParser, so a factory must return that type or
		// construction fails.
		inlineTextHandler = (InlineTextParser) parserFactory
				.createInlineTextParser();
	}

	public TemplateObject parse(TemplateObject parent, NodeWrapper fn) {
		HttpQuerySettings querySettings = new HttpQuerySettings(parent,
				this.queryType);

		parseConnection(querySettings, fn);

		// A query type other than Lookup or Submit gets only the connection settings.
		if (queryType == QueryType.Lookup) {
			String delimiter = parseDelimiter(fn.getChildByXPath(cellSettingsKey));
			querySettings.setDelimiter(delimiter);
		} else if (queryType == QueryType.Submit) {
			String format = fn.getStringValue(postFormatKey);
			if ("likeBrowser".equals(format)) {
				querySettings.setPostFormat(HttpPostFormat.LikeBrowser);
				querySettings.setMultipartFormDataEncoding(fn
						.getBooleanValue(multipartFormDataEncodingKey));
			} else if ("xml".equals(format)) {
				querySettings.setPostFormat(HttpPostFormat.Xml);
			} else {
				// Post formats other than "likeBrowser" or "xml" reject the whole query.
				return null;
			}

			NodeWrapper[] names = fn.getChildrenByXPath("HTTPConfig/customHeaderNames/name");
			NodeWrapper[] values = fn.getChildrenByXPath("HTTPConfig/customHeaderValues/value");
			// Names and values are paired by index, and any surplus is dropped. For example, three
			// names and two values give two headers.
			int headerCount = Math.min(names.length, values.length);
			for (int i = 0; i < headerCount; i++) {
				querySettings.addCustomHeader(names[i].getStringValue(),
						values[i].getStringValue());
			}

			NodeWrapper dataFile = fn.getChildByXPath(dataFileKey);
			// Whether the data file is included depends only on whether the element is present.
			// The checks after it can still reject the query.
			querySettings.setIncludeData(!dataFile.isEmpty());
			if (querySettings.isIncludeData()) {
				String plugInID = dataFile.getStringValue(pluginIDKey);
				if (!"IIfx".equals(plugInID)) {
					return null;
				}
				// A missing "@encoding" counts as "binary", so only an explicit other value
				// rejects the file.
				String dataFileEncoding = dataFile.getStringValue(
						"@encoding", "binary");
				if (!"binary".equals(dataFileEncoding)) {
					return null;
				}
			}

			NodeWrapper attachments = fn.getChildByXPath(attachmentsKey);
			querySettings.setIncludeAttachments(!attachments.isEmpty());
			if (querySettings.isIncludeAttachments()) {
				// Unlike the data file, no fallback is given here, so the attachment element has
				// to state "binary".
				String attachmentEncoding = attachments.getStringValue("@encoding");
				if (!"binary".equals(attachmentEncoding)) {
					return null;
				}
			}

			NodeWrapper cellData = fn.getChildByXPath(cellSettingsKey);
			querySettings.setIncludeCellData(!cellData.isEmpty());
			if (querySettings.isIncludeCellData()) {
				ArrayList cellNames = new ArrayList();
				// Names are read by a path from the query node, not from cellData, while the
				// delimiter below is read relative to cellData.
				NodeWrapper[] kids = fn.getChildrenByXPath(cellNamesKey);
				for (int i = 0; i < kids.length; i++) {
					cellNames.add(kids[i].getStringValue());
				}

				querySettings.setCellNames(cellNames);

				String delimiter = parseDelimiter(cellData);
				querySettings.setDelimiter(delimiter);
			}
		}

		return querySettings;
	}

	/**
	 * Stores the server and cgi calculations under the keys "server" and "cgi" in the settings'
	 * calculation table. Both are parented to querySettings.
	 */
	protected void parseConnection(HttpQuerySettings querySettings, NodeWrapper fn) {
		Hashtable calcs = querySettings.getCalculations();

		calcs.put("server", inlineTextHandler.parse(querySettings,
				fn.getChildByXPath("HTTPConnect/server")));

		calcs.put("cgi", inlineTextHandler.parse(querySettings,
				fn.getChildByXPath("HTTPConfig/cgi")));

		querySettings.setSecure(fn.getBooleanValue("HTTPConnect/@useHTTPS"));
	}

	/**
	 * The delimiter is stored as a character code. For example, 44 gives ",". Any separator type
	 * other than "delimitedEntry" yields null.
	 */
	protected String parseDelimiter(NodeWrapper fn) {
		String separatorType = fn.getStringValue(separatorTypeKey);
		if ("delimitedEntry".equals(separatorType)) {
			char delimiter = (char) fn.getIntValue(delimiterKey);
			return String.valueOf(delimiter);
		}

		return null;
	}

	/**
	 * The keys from here to separatorTypeKey are XPaths relative to the query element.
	 * separatorTypeKey and delimiterKey are relative to the field-data node that is passed to
	 * parseDelimiter.
	 */
	protected String postFormatKey = "HTTPConfig/@class";
	protected String multipartFormDataEncodingKey = "HTTPConfig/@formDataEnclosure";

	protected String dataFileKey = "HTTPConfig/data";
	protected String attachmentsKey = "HTTPConfig/attachment";

	protected String cellSettingsKey = "HTTPConfig/fieldData";
	protected String cellNamesKey = "HTTPConfig/fieldData/encodedText/fields/field";
	protected String separatorTypeKey = "encodedText/@separatorType";
	protected String delimiterKey = "encodedText/@delimiter";
	protected String pluginIDKey = "@ostype";

	protected InlineTextParser inlineTextHandler;
}

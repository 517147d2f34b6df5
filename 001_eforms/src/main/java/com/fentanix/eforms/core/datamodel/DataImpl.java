package com.fentanix.eforms.core.datamodel;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.api.ValueType;
import com.fentanix.eforms.core.datamodel.details.PictureDetailImpl;
import com.fentanix.eforms.core.http.RequestParser;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.js.JSWriter;
import com.fentanix.eforms.core.parsers.dataparsers.DataReader;
import com.fentanix.eforms.core.platforms.PlatformImpl;
import com.fentanix.eforms.core.platforms.interfaces.ICellImpl;
import com.fentanix.eforms.core.platforms.interfaces.IDataImpl;
import com.fentanix.eforms.core.platforms.interfaces.IFormImpl;
import com.fentanix.eforms.core.platforms.interfaces.ITemplateImpl;
import com.fentanix.eforms.core.sources.Source;
import com.fentanix.eforms.core.utilities.ConversionUtils;
import com.fentanix.eforms.core.utilities.StringUtils;
import com.fentanix.eforms.core.utilities.UrlEncoding;
import com.fentanix.eforms.core.xml.CachedDocumentBuilder;
import com.fentanix.eforms.core.xml.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataImpl implements IDataImpl
{
	public static DataImpl fromUri(String uri)
	{
		Source source = null;
		DataImpl result = null;
		try
		{
			source = Source.fromUri(uri);
			result = fromInputStream(source.getInputStream());
		}
		finally
		{
			if (source != null)
			{
				source.release();
			}
		}
		return result;
	}

	public static DataImpl fromInputStream(InputStream inputStream)
	{
		return new DataReader().parse(inputStream);
	}

	public static IDataImpl fromRequest(HttpServletRequest request, ITemplateImpl template)
	{
		return DataImpl.fromRequest(new RequestParser(request), template);
	}

	public static IDataImpl fromRequest(RequestParser requestParser, ITemplateImpl template)
	{
		// Create an empty data object.
		IDataImpl result = PlatformImpl.getCurrent().getFactory().createData();

		// Parse the cell values one by one and add them to the data object.
		IFormImpl form = PlatformImpl.getCurrent().getFactory().createForm(template);
		Iterator i = form.getCells().iterator();
		while (i.hasNext())
		{
			ICellImpl cell = (ICellImpl)i.next();
			String name = cell.getName();
			String[] values = requestParser.getStrings(name);
			for (int j = 0; j < values.length; j++)
			{
				ValueImpl value = parseValue(cell, values[j]);
				if (cell.isColumn())
				{
					result.appendValue(name, value);
				}
				else
				{
					result.setValue(name, value);
				}
			}
		}
		return result;
	}

	public static IDataImpl fromRequest(HttpServletRequest request, String paramName)
	{
		return DataImpl.fromRequest(new RequestParser(request), paramName);
	}

	public static IDataImpl fromRequest(RequestParser requestParser, String paramName)
	{
		if (paramName == null || paramName.length() == 0)
		{
			throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("DataImpl.fromRequest.invalidParamName", "The data request parameter name is missing."));
		}
		String value = requestParser.getRequiredString(paramName);
		if (value.startsWith("<?xml"))
		{
			try
			{
				byte[] buffer = value.getBytes("UTF-8");
				ByteArrayInputStream inStream = new ByteArrayInputStream(buffer);
				return PlatformImpl.getCurrent().getFactory().createData(inStream);
			}
			catch (UnsupportedEncodingException uee)
			{
				throw new FormException(FormExceptionType.InvalidRequestParameter, null, uee);
			}
		}
		else
		{
			return DataImpl.fromUri(value);
		}
	}
	
	public static IDataImpl fromUrlEncodedRequest(HttpServletRequest request, ITemplateImpl template, String paramName)
	{
		return DataImpl.fromUrlEncodedRequest(new RequestParser(request), template, paramName);
	}

	public static IDataImpl fromUrlEncodedRequest(RequestParser requestParser, ITemplateImpl template, String paramName)
	{
		// Return the data object from the specified parameter.
		if (paramName == null || paramName.length() == 0)
		{
			throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("DataImpl.fromUrlEncodedRequest.invalidParamName", "The url-encoded data request parameter name is missing."));
		}
		String value = requestParser.getRequiredString(paramName);
		String invalidDataMsg = UserContext.getString("DataImpl.fromUrlEncodedRequest.invalidUrlEncodedData", "The \"{0}\" request parameter is not url-encoded properly.", paramName);
		if (!value.startsWith("urlencoded,"))
		{
			throw new FormException(FormExceptionType.InvalidRequestParameter, invalidDataMsg);
		}

		// Read the request value with the specified name.
		String valueName = value.substring(11).trim();
		if (valueName == null || valueName.length() == 0)
		{
			throw new FormException(FormExceptionType.InvalidRequestParameter, invalidDataMsg);
		}
		String data = requestParser.getRequiredString(valueName);

		// Create the return data object.
		IDataImpl result = PlatformImpl.getCurrent().getFactory().createData();

		// Parse the encoded data and add the parsed values to the data
		// object.
		IFormImpl form = PlatformImpl.getCurrent().getFactory().createForm(template);
		String[] pairs = StringUtils.split(data, "&");
		for (int i = 0; i < pairs.length; i++)
		{
			String[] parts = StringUtils.split(pairs[i], "=");
			if (parts.length != 2)
			{
				continue;
			}

			// Get the name of the cell and validate it; if the cell
			// name is empty, throw an exception.
			String name = UrlEncoding.decode(parts[0]);
			if (name.length() == 0)
			{
				throw new FormException(FormExceptionType.InvalidRequestParameter, invalidDataMsg);
			}

			// Get the cell from the form; skip if not found.
			ICellImpl cell = form.getCells().find(name);
			if (cell == null)
			{
				continue;
			}

			// Parse the cell value and store it in the data object.
			ValueImpl cellValue = parseValue(cell, UrlEncoding.decode(parts[1]));
			if (cell.isColumn())
			{
				result.appendValue(name, cellValue);
			}
			else
			{
				result.setValue(name, cellValue);
			}
		}
		return result;
	}

	// ********************************************************************
	// IData
	// ********************************************************************

	public String[] getCellNames()
	{
		return (String[])cellNames.toArray(new String[cellNames.size()]);
	}

	public boolean hasCell(String name)
	{
		// Find the cell in the data object.
		String key = name.toLowerCase();
		Integer index = (Integer)hash.get(key);
		return (index != null);
	}

	public boolean isColumn(String name)
	{
		// Find the cell in the data object.
		String key = name.toLowerCase();
		Integer index = (Integer)hash.get(key);
		if (index == null)
		{
			throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("DataImpl.isColumn.cellNotFound", "A cell named \"{0}\" does not exist.", name));
		}

		// Return true if the value is an array list.
		return (data.get(index) instanceof ArrayList);
	}

	public ValueImpl findValue(String name)
	{
		// Find the cell in the data object.
		String key = name.toLowerCase();
		Integer index = (Integer)hash.get(key);
		if (index == null)
		{
			return null;
		}
		Object result = data.get(index);

		// Throw an exception if the method is called on a column cell.
		if (result instanceof ArrayList)
		{
			throw new FormException(FormExceptionType.DataError, UserContext.getString("DataImpl.findValue.notAField", "You cannot call this method on a column cell."));
		}
		return (ValueImpl)result;
	}

	public ValueImpl[] findValues(String name)
	{
		// Find the cell in the data object.
		String key = name.toLowerCase();
		Integer index = (Integer)hash.get(key);
		if (index == null)
		{
			return null;
		}
		Object result = data.get(index);

		// Throw an exception if the method is called on a field cell.
		if (result instanceof ValueImpl)
		{
			throw new FormException(FormExceptionType.DataError, UserContext.getString("DataImpl.findValue.notAColumn", "You cannot call this method on a field cell."));
		}
		ArrayList list = (ArrayList)result;
		return (ValueImpl[])list.toArray(new ValueImpl[list.size()]);
	}

	public ValueImpl getValue(String name)
	{
		ValueImpl result = findValue(name);
		if (result == null)
		{
			throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("DataImpl.getValue.cellNotFound", "A cell named \"{0}\" does not exist.", name));
		}
		return result;
	}

	public ValueImpl[] getValues(String name)
	{
		ValueImpl[] result = findValues(name);
		if (result == null)
		{
			throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("DataImpl.getValues.cellNotFound", "A cell named \"{0}\" does not exist.", name));
		}
		return result;
	}

	public void setValue(String name, ValueImpl value)
	{
		// Find the cell in the data object.
		String key = name.toLowerCase();
		Integer index = (Integer)hash.get(key);

		// Replace the existing value if the cell is found; add a new
		// name and value to the data object otherwise.
		if (index != null)
		{
			cellNames.set(index, name);
			data.set(index, value);
		}
		else
		{
			hash.put(key, new Integer(cellNames.size()));
			cellNames.add(name);
			data.add(value);
		}
	}

	public void setValues(String name, ValueImpl[] values)
	{
		// Create an array list that represents the values.
		ArrayList value = new ArrayList();
		for (int i = 0; i < values.length; i++)
		{
			value.add(values[i]);
		}

		// Find the cell in the data object.
		String key = name.toLowerCase();
		Integer index = (Integer)hash.get(key);

		// Replace the existing value if the cell is found; add a new
		// name and value to the data object otherwise.
		if (index != null)
		{
			cellNames.set(index, name);
			data.set(index, value);
		}
		else
		{
			hash.put(key, new Integer(cellNames.size()));
			cellNames.add(name);
			data.add(value);
		}
	}

	public void appendValue(String name, ValueImpl value)
	{
		// Find the cell in the data object.
		String key = name.toLowerCase();
		Integer index = (Integer)hash.get(key);
		ArrayList list;

		// Find or create the array list that represents the column cell.
		if (index != null)
		{
			Object result = data.get(index);

			// Throw an exception if the method is called on a field cell.
			if (result instanceof ValueImpl)
			{
				throw new FormException(FormExceptionType.DataError, UserContext.getString("DataImpl.appendValue.notAColumn", "You cannot call this method on a field cell."));
			}
			else
			{
				list = (ArrayList)result;
			}
		}
		else
		{
			list = new ArrayList();
			hash.put(key, new Integer(cellNames.size()));
			cellNames.add(name);
			data.add(list);
		}

		// Append the value to the array list.
		list.add(value);
	}

	public void remove(String name)
	{
		// Find the cell in the data object and remove the entry.
		String key = name.toLowerCase();
		Integer index = (Integer)hash.get(key);
		if (index != null)
		{
			int i = index.intValue();
			cellNames.remove(i);
			data.remove(i);
			hash.remove(key);

			// Reset all entries with a greater index.
			Enumeration keys = hash.keys();
			while (keys.hasMoreElements())
			{
				key = (String)keys.nextElement();
				int j = ((Integer)hash.get(key)).intValue();
				if (j > i)
				{
					hash.put(key, new Integer(j - 1));
				}
			}
		}
	}

	// ********************************************************************
	// DataImpl
	// ********************************************************************

	/**
	 * Serializes the data as an XML form data string, e.g.,
	 * &lt;formData version="2"&gt;&lt;model&gt;...&lt;/model&gt;&lt;instance index="1"&gt;&lt;firstName&gt;John&lt;/firstName&gt;&lt;/instance&gt;&lt;/formData&gt;
	 * 
	 * @return The data as an XML form data string.
	 */
	public String getXml()
	{
		return new XmlSerializer(getDom()).getString(true);
	}

	public Document getDom()
	{
		// Reset the mapped names array list.
		mappedNames = null;

		// Create a new XML document and the empty element for the root.
		Document document = CachedDocumentBuilder.getBuilderInstance().newDocument();
		Element root = document.createElement("formData");
		root.setAttribute("version", "2");
		document.appendChild(root);

		// Create the model element.
		// <formData version="2">
		// <model>
		// </model>
		// </formData>
		Element model = document.createElement("model");

		// Create the instance element and its children.
		// <instance index="1">
		// </instance>
		Element instance = document.createElement("instance");
		instance.setAttribute("index", "1");

		// Create the child element for each data cell. Determine the
		// type of the value by looking at the first non-null item.
		int tableIndex = 0;
		for (int i = 0; i < cellNames.size(); i++)
		{
			String cellName = (String)cellNames.get(i);
			String mappedCellName = getMappedName(cellName);
			Object cellValue = data.get(i);
			if (cellValue instanceof ArrayList)
			{
				tableIndex++;

				// The cell is a column. Create a group model definition for
				// the column and the item definition within the group.
				// <group name="table[tableIndex]" maxOccurs="*">
				// <[type] name="[mappedCellName]"/>
				// </group>
				Element group = document.createElement("group");
				group.setAttribute("name", "table" + tableIndex);
				group.setAttribute("maxOccurs", "*");
				model.appendChild(group);

				Element item = createModelCellElement(document, cellName, mappedCellName, cellValue);
				group.appendChild(item);

				// Create the group instance item for each non-null value in
				// the array list.
				ArrayList list = (ArrayList)cellValue;
				for (int j = 0; j < list.size(); j++)
				{
					ValueImpl listValue = (ValueImpl)list.get(j);
					if (listValue.isNull())
					{
						continue;
					}

					// <instance><table[tableIndex] index="[itemIndex]">
					// <[mappedCellName]>[value]</[mappedCellName]>
					// </table[tableIndex]></instance>
					Element itemInstance = document.createElement("table" + tableIndex);
					itemInstance.setAttribute("index", "" + (j + 1));
					instance.appendChild(itemInstance);

					Element itemInstanceChild = createInstanceCellElement(document, mappedCellName, listValue);
					itemInstance.appendChild(itemInstanceChild);
				}
			}
			else
			{
				model.appendChild(createModelCellElement(document, cellName, mappedCellName, cellValue));
				instance.appendChild(
						createInstanceCellElement(document, mappedCellName, (ValueImpl)cellValue));
			}
		}

		// Combine the model and instance elements and return the form
		// data document.
		root.appendChild(model);
		root.appendChild(instance);
		return document;
	}

	private Element createModelCellElement(Document document, String cellName, String mappedCellName, Object cellValue)
	{
		// Determine the type of the value.
		ValueType type = ValueType.String;
		if (cellValue instanceof ArrayList)
		{
			Iterator i = ((ArrayList)cellValue).iterator();
			while (i.hasNext())
			{
				ValueImpl value = (ValueImpl)i.next();
				if (value.isNull())
				{
					continue;
				}
				type = value.getType();
				break;
			}
		}
		else
		{
			ValueImpl value = (ValueImpl)cellValue;
			if (!value.isNull())
			{
				type = value.getType();
			}
		}

		// Create the cell element.
		// <string name="[mappedCellName]" origname="[cellName]"/>
		String elementName = null;
		String contentType = null;
		if (type == ValueType.String)
		{
			elementName = "string";
		}
		else if (type == ValueType.Number)
		{
			elementName = "number";
		}
		else if (type == ValueType.Boolean)
		{
			elementName = "boolean";
		}
		else if (type == ValueType.Date)
		{
			elementName = "date";
		}
		else if (type == ValueType.Time)
		{
			elementName = "time";
		}
		else if (type == ValueType.DateTime)
		{
			elementName = "dateTime";
		}
		else if (type == ValueType.Signature)
		{
			elementName = "binary";
			contentType = "signature";
		}
		else if (type == ValueType.Picture)
		{
			elementName = "binary";
			contentType = "image";
		}
		Element cellElement = document.createElement(elementName);
		cellElement.setAttribute("name", mappedCellName);
		if (!cellName.equals(mappedCellName))
		{
			cellElement.setAttribute("origname", cellName);
		}
		if (contentType != null)
		{
			cellElement.setAttribute("type", contentType);
		}
		return cellElement;
	}

	private Element createInstanceCellElement(Document document, String mappedCellName, ValueImpl value)
	{
		// Create the cell instance element.
		// <[mappedCellName]>[value]</[mappedCellName]>
		Element cellElement = document.createElement(mappedCellName);
		if (value.isPicture())
		{
			PictureDetailImpl detail = value.asPicture();
			cellElement.setAttribute("content-type", detail.getContentType());
			cellElement.setAttribute("encoding", "base64");
			cellElement.appendChild(document.createTextNode(ConversionUtils.base64Encode(detail.getContent())));
		}
		else if (value.isSignature())
		{
			cellElement.appendChild(Canonicalizer.toElement(document, value.asSignature()));
		}
		else
		{
			cellElement.appendChild(document.createTextNode(value.asCanonicalString()));
		}
		return cellElement;
	}

	public String toJavaScript()
	{
		com.fentanix.eforms.core.utilities.StringBuilder result = new com.fentanix.eforms.core.utilities.StringBuilder();
		result.append("new $.$Data(");
		result.append("[");
		for (int i = 0; i < cellNames.size(); i++)
		{
			if (i > 0)
			{
				result.append(",");
			}
			result.append(JSWriter.toJavaScript((String)cellNames.get(i)));
		}
		result.append("],");
		result.append("[");
		for (int i = 0; i < cellNames.size(); i++)
		{
			if (i > 0)
			{
				result.append(",");
			}
			if (isColumn((String)cellNames.get(i)))
			{
				result.append("[");
				ValueImpl[] values = getValues((String)cellNames.get(i));
				for (int j = 0; j < values.length; j++)
				{
					if (j > 0)
					{
						result.append(",");
					}
					result.append(JSWriter.toJavaScript(values[j]));
				}
				result.append("]");
			}
			else
			{
				result.append(JSWriter.toJavaScript(getValue((String)cellNames.get(i))));
			}
		}
		result.append("])");
		return result.toString();
	}

	private static ValueImpl parseValue(ICellImpl cell, String value)
	{
		// Return a null value if the value string is null or empty;
		// otherwise parse it according to the format type of the cell,
		// falling back to a string value.
		if (value == null || value.length() == 0)
		{
			return new ValueImpl();
		}
		FormatType formatType = cell.getFormatType();
		if (formatType == FormatType.Number)
		{
			return ValueImpl.parseCanonicalNumber(value);
		}
		else if (formatType == FormatType.Boolean)
		{
			return ValueImpl.parseCanonicalBoolean(value);
		}
		else if (formatType == FormatType.Date)
		{
			return ValueImpl.parseCanonicalDate(value);
		}
		else if (formatType == FormatType.Time)
		{
			return ValueImpl.parseCanonicalTime(value);
		}
		else if (formatType == FormatType.DateTime)
		{
			return ValueImpl.parseCanonicalDateTime(value);
		}
		else if (formatType == FormatType.Signature)
		{
			return ValueImpl.parseCanonicalSignature(value);
		}
		else if (formatType == FormatType.Picture)
		{
			return ValueImpl.parseCanonicalPicture(value);
		}
		else
		{
			return new ValueImpl(value);
		}
	}

	private String getMappedName(String cellName)
	{
		// Use the cell name as mapped name unless it has a space.
		String mappedCellName = StringUtils.replace(cellName, " ", "");
		if (mappedNames != null || !cellName.equals(mappedCellName))
		{
			// Build a sorted list of the names of the preceding cells
			// to perform binary search.
			if (mappedNames == null)
			{
				mappedNames = new ArrayList();
				for (int i = 0; i < cellNames.size(); i++)
				{
					String name = (String)cellNames.get(i);
					if (cellName.equals(name))
					{
						break;
					}

					int j = Collections.binarySearch(mappedNames, name);

					// Add the name to the array list at the insertion
					// point.
					mappedNames.add(-j - 1, name);
				}
			}

			// Generate a new mapped name until it does not match any
			// existing cell names.
			int j;
			while (true)
			{
				j = Collections.binarySearch(mappedNames, mappedCellName);

				// If the mapped name is not found in the array, then add
				// it to the array at the insertion point, and
				// break from the loop; increment the mapped cell name and
				// continue otherwise.
				if (j < 0)
				{
					mappedNames.add(-j - 1, mappedCellName);
					break;
				}
				else
				{
					mappedCellName = incrementMappedName(mappedCellName);
				}
			}
		}
		return mappedCellName;
	}

	private String incrementMappedName(String name)
	{
		// Find the beginning index of the number at the end of the new
		// name by examining each character, starting with the last
		// character.
		int j = name.length() - 1;
		while (j >= 0)
		{
			char ch = name.charAt(j);
			if (ch < '0' || ch > '9')
			{
				break;
			}
			j--;
		}
		j++;

		// Extract the prefix and the original number from the original
		// name.
		String prefix = name.substring(0, j);
		String number = "1";
		String originalNumber = name.substring(j);
		if (originalNumber.length() > 0)
		{
			number = Integer.toString(Integer.parseInt(originalNumber) + 1);
		}

		// Limit the length of the name.
		if ((prefix.length() + number.length()) >= 256)
		{
			prefix = prefix.substring(0, 256 - number.length());
		}
		return prefix + number;
	}

	// ********************************************************************
	// Instance fields
	// ********************************************************************

	private Hashtable hash = new Hashtable();
	private ArrayList cellNames = new ArrayList();
	private ArrayList data = new ArrayList();
	private ArrayList mappedNames = null;

	private boolean dataEmpty = false;

	public void setDataEmpty(boolean dataEmpty) {
		this.dataEmpty = dataEmpty;
	}

	public boolean isDataEmpty() {
		return dataEmpty;
	}
}

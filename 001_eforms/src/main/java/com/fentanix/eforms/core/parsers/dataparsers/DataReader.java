package com.fentanix.eforms.core.parsers.dataparsers;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.ValueType;
import com.fentanix.eforms.core.datamodel.Canonicalizer;
import com.fentanix.eforms.core.datamodel.DataImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.datamodel.details.PictureDetailImpl;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.TemplateImpl;
import com.fentanix.eforms.core.utilities.ConversionUtils;
import com.fentanix.eforms.core.xml.CachedDocumentBuilder;
import com.fentanix.eforms.core.xml.NodeWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads form data XML into data objects. It is the inverse of DataImpl.getDom and
 * FormImpl.getDataDom:
 * <pre>
 * &lt;formData version="2"&gt;
 *   &lt;shana&gt;...&lt;/shana&gt;                                   (ignored)
 *   &lt;model&gt;
 *     &lt;string|number|boolean|date|time|dateTime name="mapped" [origname="cell name"]/&gt;
 *     &lt;binary name="..." type="image|signature"/&gt;
 *     &lt;group name="tableN" maxOccurs="*"&gt; ...one typed element per column... &lt;/group&gt;
 *   &lt;/model&gt;
 *   &lt;instance index="1"&gt;
 *     &lt;mapped&gt;canonical text&lt;/mapped&gt;
 *     &lt;tableN index="row, from 1"&gt;&lt;column&gt;canonical text&lt;/column&gt;...&lt;/tableN&gt;
 *   &lt;/instance&gt;
 * &lt;/formData&gt;
 * </pre>
 * <ul>
 * <li>Element names are mapped back to cell names through the model's origname attribute.</li>
 * <li>Values are typed by the model element, or by the template cell's formatter when the reader
 *     has a template. Text is canonical (Canonicalizer); pictures are base64 text with a
 *     content-type attribute; signatures are the element Canonicalizer.toElement writes. An empty
 *     element is a null value.</li>
 * <li>Every direct child of instance with an index attribute is a table row; its children are
 *     column values for row index - 1. Skipped rows become null values. Columns are cells inside a
 *     model group, or template columns when the reader has a template.</li>
 * <li>Cells of the model come first, in model order, even without an instance value (a field is
 *     then null, a column empty). Instance elements the model does not declare are read as text
 *     cells named after the element.</li>
 * <li>With a template, cells the template does not have are left out.</li>
 * </ul>
 */
public class DataReader
{
	/**
	 * Creates a reader that types values by the model of the XML.
	 */
	public DataReader()
	{
		this(null);
	}

	/**
	 * Creates a reader that types and shapes values by the cells of a template.
	 *
	 * @param template The template of the data. (can be null)
	 */
	public DataReader(TemplateImpl template)
	{
		this.template = template;
	}

	/**
	 * Reads one data object: the first instance of the first formData element, which is either the
	 * root or a child of the root.
	 *
	 * @param inputStream The form data XML.
	 *
	 * @return The data object.
	 */
	public DataImpl parse(InputStream inputStream)
	{
		NodeWrapper root;
		try
		{
			root = new NodeWrapper(CachedDocumentBuilder.getBuilderInstance().parse(inputStream).getDocumentElement());
		}
		catch (Exception e)
		{
			throw new FormException(FormExceptionType.XmlError, UserContext.getString("DataReader.parse.invalidData", "Unable to parse the form data XML."), e);
		}

		NodeWrapper[] formData = getFormDataNodes(root);
		if (formData.length == 0)
		{
			throw new FormException(FormExceptionType.XmlError, UserContext.getString("DataReader.parse.noFormData", "The XML does not contain a \"formData\" element."));
		}

		// Without an instance element, the data holds the model's cells with null values.
		return readInstance(readModel(formData[0]), formData[0].getChildByXPath("instance"));
	}

	/**
	 * Reads every data record of a response: one data object per instance element, of a root
	 * formData element or of each formData child of the root.
	 *
	 * @param inputStream The form data XML.
	 *
	 * @return The data objects, in document order. (can be empty)
	 *
	 * @exception SAXException The XML cannot be parsed.
	 * @exception IOException The stream cannot be read.
	 */
	public DataImpl[] parseMultiple(InputStream inputStream) throws SAXException, IOException
	{
		NodeWrapper root = new NodeWrapper(CachedDocumentBuilder.getBuilderInstance().parse(inputStream).getDocumentElement());

		ArrayList result = new ArrayList();
		NodeWrapper[] formData = getFormDataNodes(root);
		for (int i = 0; i < formData.length; i++)
		{
			Model model = readModel(formData[i]);
			NodeWrapper[] instances = formData[i].getChildrenByXPath("instance");
			for (int j = 0; j < instances.length; j++)
			{
				result.add(readInstance(model, instances[j]));
			}
		}
		return (DataImpl[])result.toArray(new DataImpl[result.size()]);
	}

	/**
	 * The root itself when it is a formData element; its formData children otherwise.
	 */
	private NodeWrapper[] getFormDataNodes(NodeWrapper root)
	{
		if ("formData".equals(root.getNodeName()))
		{
			return new NodeWrapper[] { root };
		}
		return root.getChildrenByXPath("formData");
	}

	/**
	 * Reads the model element of a formData element.
	 */
	private Model readModel(NodeWrapper formData)
	{
		Model model = new Model();
		NodeWrapper[] children = getElements(formData.getChildByXPath("model"));
		for (int i = 0; i < children.length; i++)
		{
			if ("group".equals(children[i].getNodeName()))
			{
				// Every item of a group is a column of one table.
				NodeWrapper[] columns = getElements(children[i]);
				for (int j = 0; j < columns.length; j++)
				{
					addModelItem(model, columns[j], true);
				}
			}
			else
			{
				addModelItem(model, children[i], false);
			}
		}
		return model;
	}

	private void addModelItem(Model model, NodeWrapper node, boolean column)
	{
		String mappedName = node.getStringValue("@name");

		// The origname attribute is written only when the cell name differs from the mapped name.
		String cellName = node.getStringValue("@origname", null);
		if ((cellName == null) || (cellName.length() == 0))
		{
			cellName = mappedName;
		}

		ModelItem item = createItem(cellName, getModelType(node), column);
		if (item != null)
		{
			model.items.add(item);
			model.names.put(mappedName, item);
		}
		else
		{
			model.names.put(mappedName, SKIPPED);
		}
	}

	/**
	 * Gets the value type that a model element stands for.
	 */
	private ValueType getModelType(NodeWrapper node)
	{
		String typeName = node.getNodeName();
		if ("number".equals(typeName))
		{
			return ValueType.Number;
		}
		else if ("boolean".equals(typeName))
		{
			return ValueType.Boolean;
		}
		else if ("date".equals(typeName))
		{
			return ValueType.Date;
		}
		else if ("time".equals(typeName))
		{
			return ValueType.Time;
		}
		else if ("dateTime".equals(typeName))
		{
			return ValueType.DateTime;
		}
		else if ("binary".equals(typeName))
		{
			String binaryType = node.getStringValue("@type");
			if ("signature".equals(binaryType))
			{
				return ValueType.Signature;
			}
			else if ("image".equals(binaryType))
			{
				return ValueType.Picture;
			}
		}
		return ValueType.String;
	}

	/**
	 * Creates the description of a cell. With a template, the template cell decides the type and
	 * whether the cell is a column, and null is returned for a cell the template does not have.
	 */
	private ModelItem createItem(String cellName, ValueType type, boolean column)
	{
		if (this.template != null)
		{
			TemplateCell templateCell = this.template.findCell(cellName);
			if (templateCell == null)
			{
				return null;
			}
			type = templateCell.getFormatter().getValueType();
			column = templateCell.isColumn();
		}
		return new ModelItem(cellName, type, column);
	}

	/**
	 * Gets the description of the cell an instance element holds, or null if the cell is left
	 * out.
	 */
	private ModelItem getItem(Model model, NodeWrapper node, boolean inRow)
	{
		ModelItem item = (ModelItem)model.names.get(node.getNodeName());
		if (item == null)
		{
			// Not declared by the model: a text cell named after the element.
			item = createItem(node.getNodeName(), ValueType.String, inRow);
		}
		return (item == SKIPPED) ? null : item;
	}

	/**
	 * Reads the values of one instance element into a new data object.
	 */
	private DataImpl readInstance(Model model, NodeWrapper instance)
	{
		DataImpl data = new DataImpl();

		// The values of each column cell by row, keyed by the lower-case cell name.
		Hashtable columns = new Hashtable();

		// The model's cells come first, in model order, so cells without an instance value (for
		// example columns with no non-null rows) are kept.
		for (int i = 0; i < model.items.size(); i++)
		{
			ModelItem item = (ModelItem)model.items.get(i);
			if (item.column)
			{
				getColumn(data, columns, item.cellName);
			}
			else
			{
				data.setValue(item.cellName, new ValueImpl());
			}
		}

		NodeWrapper[] children = getElements(instance);
		for (int i = 0; i < children.length; i++)
		{
			String index = children[i].getStringValue("@index", null);
			if (index != null)
			{
				// A table row; the index is 1-based and rows holding only null values are not
				// written, so the index, not the position, gives the row.
				int row = children[i].getIntValue("@index", 0) - 1;
				if (row < 0)
				{
					throw new FormException(FormExceptionType.DataError, UserContext.getString("DataReader.readInstance.invalidRowIndex", "The row index \"{0}\" of the \"{1}\" element is invalid.", index, children[i].getNodeName()));
				}
				NodeWrapper[] cells = getElements(children[i]);
				for (int j = 0; j < cells.length; j++)
				{
					ModelItem item = getItem(model, cells[j], true);
					if (item != null)
					{
						storeValue(data, columns, item, row, readValue(cells[j], item.type));
					}
				}
			}
			else
			{
				ModelItem item = getItem(model, children[i], false);
				if (item != null)
				{
					storeValue(data, columns, item, 0, readValue(children[i], item.type));
				}
			}
		}

		// Store the collected column values.
		String[] cellNames = data.getCellNames();
		for (int i = 0; i < cellNames.length; i++)
		{
			ArrayList values = (ArrayList)columns.get(cellNames[i].toLowerCase());
			if (values != null)
			{
				data.setValues(cellNames[i], (ValueImpl[])values.toArray(new ValueImpl[values.size()]));
			}
		}
		return data;
	}

	/**
	 * Stores a value. A column value goes to the given row, and rows skipped so far are filled
	 * with null values; a field value replaces the field's value.
	 */
	private void storeValue(DataImpl data, Hashtable columns, ModelItem item, int row, ValueImpl value)
	{
		if (item.column)
		{
			ArrayList values = getColumn(data, columns, item.cellName);
			while (values.size() <= row)
			{
				values.add(new ValueImpl());
			}
			values.set(row, value);
		}
		else
		{
			data.setValue(item.cellName, value);
		}
	}

	/**
	 * Gets the value list of a column cell. A new column is added to the data object at once, so
	 * the cells keep the order in which they are met.
	 */
	private ArrayList getColumn(DataImpl data, Hashtable columns, String cellName)
	{
		String key = cellName.toLowerCase();
		ArrayList values = (ArrayList)columns.get(key);
		if (values == null)
		{
			values = new ArrayList();
			columns.put(key, values);
			data.setValues(cellName, new ValueImpl[0]);
		}
		return values;
	}

	/**
	 * Reads the value of an instance element as the given type. An empty element is a null value.
	 */
	private ValueImpl readValue(NodeWrapper node, ValueType type)
	{
		if (type == ValueType.Picture)
		{
			// <cell content-type="image/png" encoding="base64">BASE64</cell>
			String content = node.getStringValue();
			if ((content == null) || (content.length() == 0))
			{
				return new ValueImpl();
			}
			return new ValueImpl(new PictureDetailImpl(
				ConversionUtils.base64DecodeString(content), node.getStringValue("@content-type", null)));
		}

		if (type == ValueType.Signature)
		{
			// <cell><signature>...</signature></cell>
			NodeWrapper signature = node.getChildByXPath("signature");
			if (signature.isEmpty())
			{
				return new ValueImpl();
			}
			return new ValueImpl(Canonicalizer.fromElement((Element)signature.getNode()));
		}

		String text = node.getStringValue();
		if ((text == null) || (text.length() == 0))
		{
			return new ValueImpl();
		}
		if (type == ValueType.Number)
		{
			return ValueImpl.parseCanonicalNumber(text);
		}
		else if (type == ValueType.Boolean)
		{
			return ValueImpl.parseCanonicalBoolean(text);
		}
		else if (type == ValueType.Date)
		{
			return ValueImpl.parseCanonicalDate(text);
		}
		else if (type == ValueType.Time)
		{
			return ValueImpl.parseCanonicalTime(text);
		}
		else if (type == ValueType.DateTime)
		{
			return ValueImpl.parseCanonicalDateTime(text);
		}
		return ValueImpl.parseCanonicalString(text);
	}

	/**
	 * Gets the element children of a node, without text and comment nodes.
	 */
	private NodeWrapper[] getElements(NodeWrapper node)
	{
		NodeWrapper[] children = node.getChildren();
		ArrayList elements = new ArrayList();
		for (int i = 0; i < children.length; i++)
		{
			if (children[i].getNodeType() == Node.ELEMENT_NODE)
			{
				elements.add(children[i]);
			}
		}
		return (NodeWrapper[])elements.toArray(new NodeWrapper[elements.size()]);
	}

	/**
	 * The cells a model declares: in model order, and by mapped (element) name.
	 */
	private static class Model
	{
		ArrayList items = new ArrayList();
		Hashtable names = new Hashtable();
	}

	/**
	 * A cell as the data holds it: its name, value type and whether it is a column.
	 */
	private static class ModelItem
	{
		ModelItem(String cellName, ValueType type, boolean column)
		{
			this.cellName = cellName;
			this.type = type;
			this.column = column;
		}

		String cellName;
		ValueType type;
		boolean column;
	}

	// Marks a model cell that the template does not have.
	private static final ModelItem SKIPPED = new ModelItem(null, null, false);

	private TemplateImpl template;
}

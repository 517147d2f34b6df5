/*
 * Wraps one DOM node, which may be null, and reads or edits it through slash-separated paths. Path
 * lookups usually go through a hand-written walker. It splits the path on '/' and, for each
 * segment, steps to the first child whose node name matches, or to the named attribute when the
 * segment starts with '@'. A full XPath engine is used only when forceXPath is passed. The typed
 * getters build on getStringValue, so they return text only when that text is the first child. A
 * null node gives an empty wrapper, "" or the caller's default instead of failing.
 */
package com.fentanix.eforms.core.xml;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.utilities.ConversionUtils;
import com.fentanix.eforms.core.utilities.Misc;
import com.fentanix.eforms.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.transform.TransformerException;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import java.util.Base64;

public class NodeWrapper
{
	/**
	 * Strings that getBooleanValue reads as true. Only "1" and "true" match, and any other text is
	 * false.
	 */
	public static final String BOOLEAN_TRUE_STRING = "true";
	public static final String INT_TRUE_STRING = "1";

	public NodeWrapper(Node node)
	{
		this.node = node;
	}

	public NodeWrapper(Node node, CachedXPathAPI api)
	{
		this.node = node;
	}

	/**
	 * create a sub-wrapper
	 */
	@SuppressWarnings("unused")
	public NodeWrapper(Node node, String xPathQuery)
	{
		init(node, xPathQuery);
	}

	/**
	 * create a sub-wrapper
	 */
	@SuppressWarnings("unused")
	public NodeWrapper(Node node, String xPathQuery, CachedXPathAPI api)
	{
		init(node, xPathQuery);
	}

	private void AddChildren(ArrayList<Node> nodes, Node node, String test)
	{
		Node child;

		if (test.charAt(0) == '@')
		{
			test = test.substring(1);
			child = node.getAttributes().getNamedItem(test);
			if (child != null)
			{
				nodes.add(child);
			}
		}
		else
		{
			child = node.getFirstChild();

			boolean found = false;
			String nodeNameTest;

			while ((child != null) && (found == false))
			{
				nodeNameTest = child.getNodeName();

				if (((nodeNameTest != null) && test.equals(nodeNameTest)) || test.equals("*"))
				{
					nodes.add(child);
				}

				child = child.getNextSibling();
			}

		}
	}

	/**
	 * Walks the path breadth-first. The list starts as just node, and each segment replaces it
	 * with all matches under every node in the previous list. Example: 'a/b' on
	 * <r><a><b/><b/></a><a><b/></a></r> yields all three b elements.
	 */
	private ArrayList<Node> FastSelectNodeList(Node node, String xPathQuery)
	{
		ArrayList<Node> list = new ArrayList<Node>();
		list.add(node);

		String elements[] = StringUtils.split(xPathQuery, "/");

		for (int i = 0; i < elements.length; i++)
		{
			ArrayList<Node> old_list = list;
			list = new ArrayList<Node>();

			Iterator<Node> it = old_list.iterator();
			while (it.hasNext())
			{
				AddChildren(list, it.next(), elements[i]);
			}
		}

		return list;
	}

	/**
	 * A null or empty path returns node itself. Each segment moves to the first matching child or
	 * the named attribute. Once a step finds nothing, child stays null and later segments are
	 * skipped, so the result is null. '*' gets no special handling here.
	 */
	private Node FastSelectSingleNode(Node node, String xPathQuery)
	{
		if ((node == null) || (xPathQuery == null) || (xPathQuery.length() == 0))
		{
			return node;
		}
		Node child = node;

		String test;
		String elements[] = StringUtils.split(xPathQuery, "/");

		boolean found;
		String nodeNameTest;
		for (int i = 0; i < elements.length; i++)
		{
			if (child == null)
			{
				continue;
			}

			test = elements[i];

			if (test.charAt(0) == '@')
			{
				test = test.substring(1);
				child = child.getAttributes().getNamedItem(test);
			}
			else
			{
				child = child.getFirstChild();
				found = false;
				while ((child != null) && (found == false))
				{
					nodeNameTest = child.getNodeName();

					if ((nodeNameTest != null) && elements[i].equals(nodeNameTest))
					{
						found = true;
					}
					else
					{
						child = child.getNextSibling();
					}
				}

			}
		}

		return child;
	}

	/**
	 * Keeps only the node the path resolves to, so the sub-wrapper is empty when nothing matches.
	 */
	private void init(Node node, String xPathQuery)
	{
		if (node == null)
		{
			this.node = null;
		}
		else
		{
			this.node = FastSelectSingleNode(node, xPathQuery);
		}
	}

	// Public Methods:
	public boolean isNull()
	{
		return node == null;
	}

	/**
	 * -1 marks an empty wrapper, since DOM node type constants are all positive.
	 */
	public int getNodeType()
	{
		if (node == null)
		{
			return -1;
		}
		else
		{
			return node.getNodeType();
		}
	}

	public void empty()
	{
		node = null;
	}

	public boolean isEmpty()
	{
		return (node == null);
	}

	public String getNodeName()
	{
		if (node == null)
		{
			return "";
		}
		else
		{
			return node.getNodeName();
		}
	}

	public NodeWrapper getChildByXPath(String xPathQuery)
	{
		return getChildByXPath(xPathQuery, false);
	}

	public NodeWrapper getChildByXPath(String xPathQuery, boolean forceXPath)
	{
		if ((xPathQuery == null) || (xPathQuery.length() < 1))
		{
			throw new FormException(FormExceptionType.XmlError, UserContext.getString("NodeWrapper.getChildByXPath.invalidPath", "Path to node string is invalid: {0}",
					xPathQuery));
		}
		Node childNode = null;
		if (forceXPath && (node != null))
		{
			try
			{
				CachedXPathAPI transformer = new CachedXPathAPI();
				return new NodeWrapper(transformer.selectSingleNode(node, xPathQuery));
			}
			catch (TransformerException ex)
			{
				throw new FormException(FormExceptionType.XmlError, UserContext.getString("NodeWrapper.getChildByXPath.cantParseNode",
						"Unable to parse the \"{0}\" node.", xPathQuery));
			}
		}
		else
		{
			childNode = FastSelectSingleNode(node, xPathQuery);
		}
		return new NodeWrapper(childNode);
	}

	public NodeWrapper[] getChildrenByXPath(String xPathQuery)
	{
		return getChildrenByXPath(xPathQuery, false);
	}

	/**
	 * Returns one wrapper per match, and an empty array on an empty wrapper. If the XPath engine
	 * throws, the stack trace is printed and null is returned.
	 */
	public NodeWrapper[] getChildrenByXPath(String xPathQuery, boolean forceXPath)
	{
		if (node == null)
			return new NodeWrapper[0];

		NodeWrapper wrappers[];

		if (forceXPath)
		{
			wrappers = null;
			try
			{
				CachedXPathAPI transformer = new CachedXPathAPI();
				NodeList nodes = transformer.selectNodeList(node, xPathQuery);

				wrappers = new NodeWrapper[nodes.getLength()];
				for (int i = 0; i < wrappers.length; i++)
				{
					wrappers[i] = new NodeWrapper(nodes.item(i));
				}
			}
			catch (TransformerException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// The fast path keeps document order within each parent and processes parents in the
			// order they were found.
			ArrayList<Node> nodes = FastSelectNodeList(node, xPathQuery);
			wrappers = new NodeWrapper[nodes.size()];
			for (int i = 0; i < nodes.size(); i++)
			{
				Node node = nodes.get(i);
				wrappers[i] = new NodeWrapper(node);
			}
		}
		return wrappers;
	}

	public NodeWrapper[] getAllChildren(String xPathQuery)
	{
		return getChildrenByXPath(xPathQuery);
	}

	/**
	 * '*' makes AddChildren take every child node, including text and comments, not just elements.
	 */
	public NodeWrapper[] getChildren()
	{
		return getChildrenByXPath("*");
	}

	/**
	 * Keeps only element and text children, in document order. Comments, processing instructions
	 * and other node types are dropped.
	 */
	public NodeWrapper[] getChildElementsAndText()
	{
		if (node == null)
			return new NodeWrapper[0];

		ArrayList<Node> list = new ArrayList<Node>();
		Node child = node.getFirstChild();
		while (child != null)
		{
			short nodeType = child.getNodeType();
			if (nodeType == Node.ELEMENT_NODE || (nodeType == Node.TEXT_NODE))
			{
				list.add(child);
			}
			child = child.getNextSibling();
		}
		NodeWrapper wrappers[] = new NodeWrapper[list.size()];
		for (int i = 0; i < list.size(); i++)
		{
			wrappers[i] = new NodeWrapper(list.get(i));
		}
		return wrappers;
	}

	/**
	 * The new element takes this node's namespace URI and is appended as the last child. On an
	 * empty wrapper nothing is created and an empty wrapper is returned.
	 */
	public NodeWrapper createChild(String childName)
	{
		if (node == null)
		{
			return new NodeWrapper(null);
		}

		Document doc = node.getOwnerDocument();
		Element child = doc.createElementNS(node.getNamespaceURI(), childName);
		node.appendChild(child);
		return new NodeWrapper(child);
	}

	/**
	 * Casts node to Element, so this wrapper must hold an element. An existing attribute with the
	 * same name is replaced by the new empty one.
	 */
	public Attr createAttribute(String name)
	{
		if (node == null)
		{
			return null;
		}
		Document doc = node.getOwnerDocument();
		Attr attr = doc.createAttributeNS(node.getNamespaceURI(), name);
		((Element) node).setAttributeNode(attr);
		return attr;
	}

	public void removeChild(NodeWrapper childNodeWrapper)
	{
		if ((node != null) && (childNodeWrapper.node != null))
		{
			node.removeChild(childNodeWrapper.node);
		}
	}

	/**
	 * Overwrites only the first child, which must be a Text node or the cast fails. A node without
	 * children is left unchanged, so no text is added.
	 */
	public void setStringValue(String value)
	{
		if ((node != null) && node.hasChildNodes())
		{
			Text text = (Text) node.getFirstChild();
			text.setData(value);
		}
	}

	/**
	 * A missing attribute is first created through Element.setAttribute, then looked up again and
	 * given the final value. Creating it requires node to be an Element.
	 */
	public void setAttribute(String name, String value)
	{
		if (node == null)
			return;

		Attr attr = (Attr) node.getAttributes().getNamedItem(name);
		if (attr == null)
		{
			((Element) node).setAttribute(name, node.getNamespaceURI());
			attr = (Attr) node.getAttributes().getNamedItem(name);
		}

		attr.setValue(value);
	}

	/**
	 * Returns the first child's value, so <a>x<b/></a> gives x, and an element whose first child
	 * is an element gives null. A childless node returns its own node value.
	 */
	public String getStringValue()
	{
		if (node == null)
		{
			return "";
		}

		if (node.hasChildNodes())
		{
			return node.getFirstChild().getNodeValue();
		}
		else
		{
			return node.getNodeValue();
		}
	}

	/**
	 * Returns text, not serialized markup, exactly as getStringValue() does.
	 */
	public String getInnerXml()
	{
		return getStringValue();
	}

	public String getOuterXml()
	{
		return getOuterXml(true);
	}

	/**
	 * Casts node to Element, so wrappers on attributes or text cannot be serialized here.
	 */
	public String getOuterXml(boolean declaration)
	{
		if (node == null)
		{
			return "";
		}
		XmlSerializer serializer = new XmlSerializer((Element) node);
		return serializer.getString(declaration);
	}

	public String getStringValue(String xPathQuery)
	{
		return getStringValue(xPathQuery, "");
	}

	public String getStringValue(String path, String nullValue)
	{
		Node child = null;
		if (node == null)
		{
			return nullValue;
		}

		if ((path == null) || (path.length() == 0))
		{
			String value = getStringValue();
			if ((value != null) && (value.length() != 0))
			{
				return value;
			}
			return nullValue;
		}
		else
		{
			child = node;

			String test;
			String elements[] = StringUtils.split(path, "/");

			boolean found;
			String nodeNameTest;
			for (int i = 0; i < elements.length; i++)
			{
				if (child == null)
				{
					continue;
				}

				test = elements[i];

				if (test.charAt(0) == '@')
				{
					test = test.substring(1);
					child = child.getAttributes().getNamedItem(test);
				}
				else
				{
					child = child.getFirstChild();
					found = false;
					while ((child != null) && (found == false))
					{
						nodeNameTest = child.getNodeName();

						if ((nodeNameTest != null) && elements[i].equals(nodeNameTest))
						{
							found = true;
						}
						else
						{
							child = child.getNextSibling();
						}
					}

				}
			}
		}

		if (child == null)
		{
			return nullValue;
		}

		if ((child.getNodeValue() == null) && (child.hasChildNodes()))
		{
			return child.getFirstChild().getNodeValue();
		}
		else
		{
			return child.getNodeValue();
		}
	}

	public int indexOf(String xPathQuery, String testValues[])
	{
		return Misc.indexOf(testValues, getStringValue(xPathQuery, ""));
	}

	public int getIntValue(String xPathQuery)
	{
		return getIntValue(xPathQuery, 0);
	}

	/**
	 * A missing or empty value, or text that Integer.parseInt rejects, returns nullValue. Example:
	 * "42" gives 42, and "abc" gives nullValue.
	 */
	public int getIntValue(String xPathQuery, int nullValue)
	{
		String str = getStringValue(xPathQuery, "");
		if ((str == null) || ("".equals(str)))
		{
			return nullValue;
		}
		else if (str.length() == 0)
		{
			return 0;
		}
		else
		{
			try
			{
				return Integer.parseInt(str);
			}
			catch (Exception exception)
			{
				return nullValue;
			}
		}
	}

	/**
	 * Returns 0 for empty or missing text, and also for unparseable text, after printing the stack
	 * trace.
	 */
	public int getIntValue()
	{
		String value = getStringValue();
		if ((value != null) && (value.length() >= 1))
		{
			try
			{
				return Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		return 0;
	}

	public float getFloatValue(String xPathQuery)
	{
		return getFloatValue(xPathQuery, 0.0f);
	}

	public float getFloatValue(String xPathQuery, float nullValue)
	{
		// Passing null as the default lets a missing node (nullValue) be told apart from empty
		// text (0.0f). Unparseable text throws NumberFormatException.
		String str = getStringValue(xPathQuery, null);
		if (str == null)
			return nullValue;
		if (str.length() == 0)
			return 0.0f;
		return Float.parseFloat(str);
	}

	public float getFloatValue()
	{
		String f = getStringValue();
		if ((f == null) || (f.length() == 0))
			return 0.0f;
		return Float.parseFloat(f);
	}

	public byte[] getBytesValue(String xPathQuery, byte nullValue[])
	{
		// This overload maps a missing node to "", so the nullValue branch runs only when the
		// found node's value is null.
		String str = getStringValue(xPathQuery);
		if (str != null)
		{
			return ConversionUtils.base64DecodeString(str);
		}
		else
		{
			return nullValue;
		}
	}

	/**
	 * Compares against "1" and "true" case-sensitively. The path overload below compares "true"
	 * ignoring case.
	 */
	public boolean getBooleanValue()
	{
		String value = getStringValue();
		if (value == null)
		{
			return false;
		}
		if (INT_TRUE_STRING.equals(value) || BOOLEAN_TRUE_STRING.equals(value))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean getBooleanValue(String xPathQuery, boolean nullValue)
	{
		String value = getStringValue(xPathQuery, null);
		if (value == null)
		{
			return nullValue;
		}
		if (INT_TRUE_STRING.equals(value) || BOOLEAN_TRUE_STRING.equalsIgnoreCase(value))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean getBooleanValue(String xPathQuery)
	{
		return getBooleanValue(xPathQuery, false);
	}

	public byte[] base64Decode(String xPathQuery)
	{
		return base64DecodeString(getStringValue(xPathQuery, null));
	}

	public byte[] base64Decode()
	{
		return base64DecodeString(getStringValue());
	}

	/**
	 * Strings shorter than four characters, and text the MIME decoder rejects, give an empty array
	 * rather than null. The MIME decoder skips line breaks and other characters outside the Base64
	 * alphabet.
	 */
	public static byte[] base64DecodeString(String str)
	{
		if ((str == null) || (str.length() < 4))
			return new byte[0];
		try
		{
			return Base64.getMimeDecoder().decode(str);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		return new byte[0];
	}

	public int stringLookup(String xPathQuery, String values[])
	{
		return Misc.indexOf(values, getStringValue(xPathQuery, ""));
	}

	public Node getNode()
	{
		return node;
	}

	public void setNode(Node _node)
	{
		node = _node;
	}

	/**
	 * The wrapped node. Null marks an empty wrapper, which isNull and isEmpty test.
	 */
	private Node node;
}

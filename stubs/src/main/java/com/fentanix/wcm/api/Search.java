/*
 * Stand-in for the content repository's client API, which no package registry serves: runs an XML
 * search request over the in-memory object stores. The request names the stores
 * (objectstores/objectstore/@id, results merged), the query (querystatement) and the limit
 * (options/@maxrecords). The query supported is "select ... from document|customobject|folder
 * [alias] [where ...]" whose conditions, joined by "and", are "Property = 'text'" (quotes doubled
 * inside), "Property = true" (or another bare word) and "IsClass(alias, ClassName)". An object
 * valued property compares by its id.
 */
package com.fentanix.wcm.api;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Search
{
	private final Session session;

	Search(Session session)
	{
		this.session = session;
	}

	public BaseObjects singleObjectTypeExecute(String xmlRequest, int objectType)
	{
		Element request;
		try
		{
			request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xmlRequest))).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new BaseRuntimeException("Unreadable search request: " + e.getMessage());
		}
		int maxRecords = Integer.MAX_VALUE;
		NodeList options = request.getElementsByTagName("options");
		if (options.getLength() > 0 && ((Element) options.item(0)).hasAttribute("maxrecords"))
		{
			maxRecords = Integer.parseInt(((Element) options.item(0)).getAttribute("maxrecords"));
		}
		NodeList statements = request.getElementsByTagName("querystatement");
		if (statements.getLength() == 0)
		{
			throw new BaseRuntimeException("The search request has no querystatement");
		}
		ArrayList tokens = tokenize(statements.item(0).getTextContent());

		int from = indexOfWord(tokens, "from", 0);
		String table = token(tokens, from + 1).toLowerCase();
		int tableType = table.equals("document") ? BaseObject.TYPE_DOCUMENT
				: table.equals("customobject") ? BaseObject.TYPE_CUSTOMOBJECT
				: table.equals("folder") ? BaseObject.TYPE_FOLDER : -1;
		if (tableType != objectType)
		{
			throw new BaseRuntimeException("The query selects from " + table + ", not from object type " + objectType);
		}
		ArrayList conditions = parseConditions(tokens, indexOfWord(tokens, "where", from));

		ArrayList found = new ArrayList();
		NodeList stores = request.getElementsByTagName("objectstore");
		for (int s = 0; s < stores.getLength(); s++)
		{
			ObjectStore store = session.getObjectStore(((Element) stores.item(s)).getAttribute("id"));
			ArrayList objects = store.getObjects();
			for (int i = 0; i < objects.size() && found.size() < maxRecords; i++)
			{
				BaseObject object = (BaseObject) objects.get(i);
				if (object.getObjectType() == objectType && matches(object, conditions))
				{
					found.add(object);
				}
			}
		}
		return new BaseObjects(found);
	}

	/** Each condition is { property, literal } or, for IsClass, { null, class name }. */
	private static ArrayList parseConditions(ArrayList tokens, int where)
	{
		ArrayList conditions = new ArrayList();
		if (where < 0)
		{
			return conditions;
		}
		int i = where + 1;
		while (i < tokens.size())
		{
			if (i > where + 1)
			{
				if (!token(tokens, i).equalsIgnoreCase("and"))
				{
					throw new BaseRuntimeException("Unsupported query: " + token(tokens, i) + " where and is expected");
				}
				i++;
			}
			String name = token(tokens, i);
			if (name.equalsIgnoreCase("IsClass") && token(tokens, i + 1).equals("(")
					&& token(tokens, i + 3).equals(",") && token(tokens, i + 5).equals(")"))
			{
				conditions.add(new String[] { null, token(tokens, i + 4) });
				i += 6;
			}
			else if (token(tokens, i + 1).equals("="))
			{
				conditions.add(new String[] { name, token(tokens, i + 2) });
				i += 3;
			}
			else
			{
				throw new BaseRuntimeException("Unsupported query condition at " + name + " " + token(tokens, i + 1));
			}
		}
		return conditions;
	}

	private static boolean matches(BaseObject object, ArrayList conditions)
	{
		for (int i = 0; i < conditions.size(); i++)
		{
			String[] condition = (String[]) conditions.get(i);
			if (condition[0] == null)
			{
				if (!condition[1].equals(object.getClassName()))
				{
					return false;
				}
				continue;
			}
			Object value = object.getPropertyValue(condition[0]);
			if (value instanceof BaseObject)
			{
				value = ((BaseObject) value).getId();
			}
			String literal = condition[1];
			// a quoted literal keeps its leading quote as a marker; a bare word ignores case (true, TRUE)
			boolean equal = value != null && (literal.startsWith("'")
					? literal.substring(1).equals(value.toString())
					: literal.equalsIgnoreCase(value.toString()));
			if (!equal)
			{
				return false;
			}
		}
		return true;
	}

	/** Splits into words, the single characters ( ) , = and string literals, kept as ' + text. */
	private static ArrayList tokenize(String query)
	{
		ArrayList tokens = new ArrayList();
		int i = 0;
		int n = query.length();
		while (i < n)
		{
			char c = query.charAt(i);
			if (Character.isWhitespace(c))
			{
				i++;
			}
			else if (c == '\'')
			{
				StringBuffer literal = new StringBuffer("'");
				for (i++; ; i++)
				{
					if (i >= n)
					{
						throw new BaseRuntimeException("Unterminated string in query: " + query);
					}
					if (query.charAt(i) == '\'')
					{
						if (i + 1 < n && query.charAt(i + 1) == '\'')
						{
							i++;
						}
						else
						{
							i++;
							break;
						}
					}
					literal.append(query.charAt(i));
				}
				tokens.add(literal.toString());
			}
			else if ("(),=".indexOf(c) >= 0)
			{
				tokens.add(String.valueOf(c));
				i++;
			}
			else
			{
				int start = i;
				while (i < n && !Character.isWhitespace(query.charAt(i)) && "(),='".indexOf(query.charAt(i)) < 0)
				{
					i++;
				}
				tokens.add(query.substring(start, i));
			}
		}
		return tokens;
	}

	private static String token(ArrayList tokens, int index)
	{
		if (index >= tokens.size())
		{
			throw new BaseRuntimeException("Unexpected end of query");
		}
		return (String) tokens.get(index);
	}

	/** Returns the index of the bare word (any case) at or after start; -1 for "where" when absent. */
	private static int indexOfWord(ArrayList tokens, String word, int start)
	{
		for (int i = start; i < tokens.size(); i++)
		{
			if (word.equalsIgnoreCase((String) tokens.get(i)))
			{
				return i;
			}
		}
		if (word.equals("from"))
		{
			throw new BaseRuntimeException("The query has no from clause");
		}
		return -1;
	}
}

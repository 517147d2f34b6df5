/*
 * Parses XML streams into DOM documents and finds elements by name: among direct children, along
 * slash-separated paths, or as every match at each level of a path. Parsing goes through one
 * shared factory, set up once in the static block to be namespace aware and not to load external
 * DTDs or external entities. Name matching always uses getNodeName, so a prefixed element must be
 * asked for with its prefix.
 */
package com.fentanix.eforms.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class P8XMLUtil
{
   private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

   static
   {
      documentBuilderFactory.setNamespaceAware(true);
      documentBuilderFactory.setAttribute(
         "http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
      // do not resolve external entities
      documentBuilderFactory.setAttribute(
         "http://xml.org/sax/features/external-general-entities", Boolean.FALSE);
      documentBuilderFactory.setAttribute(
         "http://xml.org/sax/features/external-parameter-entities", Boolean.FALSE);
   }

   private P8XMLUtil(){}

   /**
    * Builders come from the shared factory under its lock, because factories are not guaranteed to
    * be thread-safe. Each call gets its own builder, so the parsing itself runs without the lock.
    */
   private static DocumentBuilder getDocumentBuilder()
      throws ParserConfigurationException
   {
      synchronized(documentBuilderFactory)
      {
         return documentBuilderFactory.newDocumentBuilder();
      }
   }

   public static Document getDocumentFromInputStream(InputStream inputStream)
      throws IOException, SAXException, ParserConfigurationException
   {
      DocumentBuilder db = getDocumentBuilder();
      return db.parse(inputStream);
   }

   /**
    * Returns the first direct child with the given name, or null; grandchildren are not searched.
    */
   public static Node getChildNode(Node parent,
                                   String name) throws Exception
   {
      Node child = null;
      Node n = parent.getFirstChild();
      while (n != null)
      {
         String nodeName = n.getNodeName();
         if (nodeName != null && nodeName.equals(name))
         {
            child = n;
            break;
         }
         n = n.getNextSibling();
      }
      return child;
   }

   /**
    * Walks the path one token at a time, each time moving to the first direct child with that
    * name; a missing step makes the result null. StringTokenizer drops empty tokens, so /a//b is
    * treated as a/b, and a null or empty path returns null.
    */
   public static Node getSelectNode(Node root,
                                    String name) throws Exception
   {
      if (root == null || name == null || name.length() == 0)
         return null;

      Node n = root;
      StringTokenizer st = new StringTokenizer(name, "/");
      List list = new ArrayList(st.countTokens());
      while (st.hasMoreTokens())
         list.add(st.nextToken());
      String[] stringTokens = (String [])list.toArray(new String[list.size()]);
      boolean found = false;
      for (int i = 0; i < stringTokens.length; i += 1)
      {
         if(n == null)
            break;
         found = false;
         Node child = n.getFirstChild();
         while (!found && child != null)
         {
            String nodeName = child.getNodeName();
            if (nodeName != null && stringTokens[i].equals(nodeName))
            {
               found = true;
               n = child;
               break;
            }
            child = child.getNextSibling();
         }
         n = child;
      }
      return n;
   }

   /**
    * Returns the text of the first matching child, or null when there is no such child or its
    * content does not begin with text.
    */
   public static String getChildNodeText(Node parent,
                                         String name) throws Exception
   {
      Node n = parent.getFirstChild();
      while (n != null)
      {
         String nodeName = n.getNodeName();
         if (nodeName != null && nodeName.equals(name))
         {
            return getNodeText(n);
         }
         n = n.getNextSibling();
      }
      return null;
   }

   /**
    * Only the first child is read: for <id>ab<!--c-->d</id> the result is ab, and an element whose
    * first child is another element gives null.
    */
   public static String getNodeText(Node node)
   {
      Node n;
      short type;
      if (node != null && ((n = node.getFirstChild()) != null) && (((type = n.getNodeType()) == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE)))
         return n.getNodeValue();
      return null;
   }

   /**
    * Works level by level: the list starts with the root alone, and each token replaces it with
    * all matching direct children of every node in it. For workflow/maps/map, one workflow element
    * holding two maps children that each hold two map elements yields four nodes, grouped by
    * parent in document order. An empty path returns a list holding only the root.
    */
   public static ArrayList getSelectNodeList(Node root,
                                             String name) throws Exception
   {
      ArrayList listByLevel = new ArrayList();
      listByLevel.add(root);

      StringTokenizer st = new StringTokenizer(name, "/");
      List list = new ArrayList(st.countTokens());
      while (st.hasMoreTokens())
         list.add(st.nextToken());
      String[] stringTokens = (String [])list.toArray(new String[list.size()]);

      ArrayList collected = null;
      for (int i=0; i<stringTokens.length; i++)
      {
         collected = listByLevel;
         listByLevel = new ArrayList();
         for (Iterator it = collected.iterator(); it.hasNext();)
         {
            Node n = (Node)it.next();
            addChildren(listByLevel, n, stringTokens[i]);
         }
      }

      return listByLevel;
   }

   /**
    * Returns the first node in the list that has a direct child named name whose first child's
    * value equals value, such as the map whose name child reads Workflow. A null list or no match
    * gives null.
    */
   public static Node getChildNodeWithValue(ArrayList list,
                                            String name,
                                            String value) throws Exception
   {
      if (list == null)
         return null;
      boolean found = false;
      Node n = null;
      for (int i=0, size=list.size(); i<size; i++)
      {
         n = (Node)list.get(i);
         Node child = null;
         Node subchild = n.getFirstChild();
         while (subchild != null)
         {
            String nodeName = subchild.getNodeName();
            if (nodeName != null && nodeName.equals(name))
            {
               // A matching name element with no child node has no value and is skipped.
               Node first = subchild.getFirstChild();
               String string = (first == null) ? null : first.getNodeValue();
               if (string != null && string.equals(value))
               {
                  child = n;
                  found = true;
                  break;
               }
            }
            subchild = subchild.getNextSibling();
         }
         if (found)
            return child;
      }
      return null;
   }

   /**
    * Appends matches, in sibling order, to the caller's list instead of returning a new one.
    */
   protected static void addChildren(ArrayList list,
                                     Node parent,
                                     String elem)
   {
      Node n = parent.getFirstChild();
      while (n != null)
      {
         String nodeName = n.getNodeName();
         if (nodeName != null && elem.equals(nodeName))
            list.add(n);
         n = n.getNextSibling();
      }
   }
}

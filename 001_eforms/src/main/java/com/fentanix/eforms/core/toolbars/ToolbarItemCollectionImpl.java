/*
 * Keeps toolbar items in insertion order while allowing lookup by name, ignoring case. Two
 * structures are kept in step: list holds the items in order, and hash maps each lowercased name
 * to that item's position in list. Every mutator must update both, and insert and remove renumber
 * the stored positions so that each hash value remains the item's current list index. toJavaScript
 * walks the list in order and emits one registration statement per item.
 */
package com.fentanix.eforms.core.toolbars;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.utilities.StringBuilder;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class ToolbarItemCollectionImpl
{
    //private fields
    private Hashtable hash = new Hashtable();
    /**
     * Invariant: for each key k in hash, list.get(hash.get(k)) is the item whose lowercased name
     * is k.
     */
    private ArrayList list = new ArrayList();
    private boolean builtIn;

    //constructors
    public ToolbarItemCollectionImpl()
    {
        this(false);
    }

    public ToolbarItemCollectionImpl(boolean builtIn)
    {
        this.builtIn = builtIn;
    }

    public boolean isBuiltIn()
    {
        return this.builtIn;
    }

    //public methods
    public void add(ToolbarItemImpl toolbarItem)
    {
        //add an item to the collection
        String key = toolbarItem.getName().toLowerCase();
        // Names are compared after lowercasing, so "Save" and "save" count as duplicates.
        Object obj = hash.get(key);
        if (obj != null)
        {
            String msg = UserContext.getString("ToolbarItemCollectionImpl.add.alreadyExists", "A toolbar item named \"{0}\" already exists in the collection.", toolbarItem.getName());
            FormException ex = new FormException(FormExceptionType.InvalidArgument, msg);
            throw ex;
        }
        // The index is taken before list.add, so it equals the position the new item is about to
        // occupy. For example, with 3 items the new item is stored as 3.
        hash.put(key, new Integer(list.size()));
        list.add(toolbarItem);
    }

    public void add(ToolbarItemCollectionImpl collection)
    {
        //append the supplied collection to the existing collection
        Iterator i = collection.iterator();
        while (i.hasNext())
        {
            ToolbarItemImpl toolbarItem = (ToolbarItemImpl)i.next();
            // Items are added one at a time, so a duplicate name throws partway through and leaves
            // the earlier items of the supplied collection already added.
            this.add(toolbarItem);
        }
    }

    public void insert(ToolbarItemImpl toolbarItem, int index)
    {
        //insert an item into the collection at the specified index
        String key = toolbarItem.getName().toLowerCase();
        Object obj = hash.get(key);
        if (obj != null)
        {
            String msg = UserContext.getString("ToolbarItemCollectionImpl.insert.alreadyExists", "The specified toolbar already already exists in the collection.");
            FormException ex = new FormException(FormExceptionType.InvalidArgument, msg);
            throw ex;
        }
        // index equal to list.size() is accepted and appends at the end.
        if (index < 0 || index > list.size())
        {
            String msg = UserContext.getString("ToolbarItemCollectionImpl.insert.invalidIndex", "The \"index\" argument is invalid.");
            FormException ex = new FormException(FormExceptionType.InvalidArgument, msg);
            throw ex;
        }
        //update all that follow
        Enumeration e = hash.keys();
        while (e.hasMoreElements())
        {
            obj = e.nextElement();
            String t = (String)obj;
            int n = ((Integer)hash.get(t)).intValue();
            // Shifts every item at or after the insertion point. For example, with [a,b,c],
            // inserting x at 1 moves b from 1 to 2 and c from 2 to 3, and then x is stored at 1.
            if (n >= index)
            {
                hash.put(t, new Integer(n + 1));
            }
        }
        //add it
        hash.put(key, new Integer(index));
        list.add(index, toolbarItem);
    }

    public void remove(ToolbarItemImpl toolbarItem)
    {
        //remove the item
        String key = toolbarItem.getName().toLowerCase();
        // Matching is by lowercased name, not by object identity, so a different item with the
        // same name removes the stored one. An unknown name does nothing.
        Object obj = hash.get(key);
        if (obj != null)
        {
            int index = ((Integer)obj).intValue();
            list.remove(index);
            hash.remove(key);
            //update all that follow
            Enumeration e = hash.keys();
            while (e.hasMoreElements())
            {
                obj = e.nextElement();
                String t = (String)obj;
                int n = ((Integer)hash.get(t)).intValue();
                // Closes the gap left by the removed item. For example, removing b at 1 from
                // [a,b,c] moves c from 2 to 1, and a at 0 is unchanged.
                if (n > index)
                {
                    hash.put(t, new Integer(n - 1));
                }
            }
        }
    }

    public void clear()
    {
        hash.clear();
        list.clear();
    }

    public ToolbarItemImpl get(int n)
    {
        // Out-of-range positions throw from ArrayList rather than a FormException.
        return (ToolbarItemImpl)list.get(n);
    }

    public ToolbarItemImpl get(String name)
    {
        // Unlike find, this throws a FormException when the name is absent instead of returning
        // null.
        ToolbarItemImpl ti = this.find(name);
        if (ti == null)
        {
            String msg = UserContext.getString("ToolbarItemCollectionImpl.get.toolbarItemNotFound", "A toolbar item named \"{0}\" cannot be found in the collection.", name);
            FormException ex = new FormException(FormExceptionType.InvalidArgument, msg);
            throw ex;
        }
        return ti;
    }

    public ToolbarItemImpl find(String name)
    {
        ToolbarItemImpl ti = null;
        // A null name finds nothing and returns null rather than failing on toLowerCase.
        if (name != null)
        {
            String key = name.toLowerCase();
            Object obj = hash.get(key);
            if (obj != null)
            {
                int n = ((Integer)obj).intValue();
                ti = (ToolbarItemImpl)list.get(n);
            }
        }
        return ti;
    }

    public int count()
    {
        return list.size();
    }

    public Iterator iterator()
    {
        return list.iterator();
    }

    public String toJavaScript()
    {
        // An empty collection yields an empty string. Otherwise there is one "$add(...);" line per
        // item, in list order.
        StringBuilder sb = new StringBuilder();
        Iterator i = this.iterator();
        while (i.hasNext())
        {
            ToolbarItemImpl item = (ToolbarItemImpl)i.next();
            sb.append("$.$frmProxy.toolbarMgr.$add(");
            sb.append(item.toJavaScript());
            sb.append(");\n");
        }
        return sb.toString();
    }
}

package com.fentanix.eforms.api;

import com.fentanix.eforms.core.toolbars.ToolbarButtonImpl;
import com.fentanix.eforms.core.toolbars.ToolbarItemCollectionImpl;
import com.fentanix.eforms.core.toolbars.ToolbarItemImpl;
import com.fentanix.eforms.core.toolbars.ToolbarSeparatorImpl;

import java.util.Iterator;

/**
 * A toolbar item collection contains an ordered collection
 * of toolbar items, such as buttons and separators,
 * that appear on a toolbar.
 *
 * The toolbar items are ordered in the collection by index.
 * The index is 0-based. The number of items in the collection
 * is given by count().
 */
public class ToolbarItemCollection {

    /**
     * Wraps the given impl itself, so changes made here show in every holder of it.
     */
    ToolbarItemCollection(ToolbarItemCollectionImpl toolbarItems) {
        this.toolbarItems = toolbarItems;
    }

    ToolbarItemCollectionImpl getToolbarItemCollection() {
        return this.toolbarItems;
    }

    /**
     * Checks whether this collection is one of the built-in
     * sets of toolbar items.
     *
     * @return true if it is built-in; otherwise, false.
     */
    public boolean isBuiltIn() {
        return toolbarItems.isBuiltIn();
    }

    /**
     * Adds a toolbar item to this collection.
     * @param toolbarItem The toolbar item to add.
     */
    public void add(ToolbarItem toolbarItem) {
        // Only the impl is stored; a null item throws NullPointerException here.
        toolbarItems.add(toolbarItem.getToolbarItem());
    }

    /**
     * Adds all the items of a toolbar collection to this collection.
     * @param toolbarItems The items to add.
     */
    public void add(ToolbarItemCollection toolbarItems) {
        // Adds the items of the other collection's impl; a null argument throws
        // NullPointerException.
        this.toolbarItems.add(toolbarItems.getToolbarItemCollection());
    }

    /**
     * Inserts a toolbar item into this collection.
     * @param toolbarItem The item to insert.
     * @param index The index of where you want to insert the new item.
     */
    public void insert(ToolbarItem toolbarItem, int index) {
        // The index is 0-based and is passed to the impl unchecked.
        toolbarItems.insert(toolbarItem.getToolbarItem(), index);
    }

    /**
     * Removes a toolbar item from this collection.
     * @param toolbarItem The item to remove.
     */
    public void remove(ToolbarItem toolbarItem) {
        toolbarItems.remove(toolbarItem.getToolbarItem());
    }

    /**
     * Clears all toolbar items from this collection.
     */
    public void clear() {
        toolbarItems.clear();
    }

    /**
     * Gets a toolbar item by index in the collection.
     * @param index The index of the item.
     */
    public ToolbarItem get(int index) {
        // Returns a new wrapper on each call, or null when the impl returns null.
        return getToolbarItemWrapper(toolbarItems.get(index));
    }

    /**
     * Gets a toolbar item by name.
     * @param name The name of the item.
     */
    public ToolbarItem get(String name) {
        return getToolbarItemWrapper(toolbarItems.get(name));
    }

    /**
     * Finds a toolbar item by name.
     * @param name The name of the item.
     */
    public ToolbarItem find(String name) {
        // Wraps the impl result the same way as get, so a null result stays null.
        return getToolbarItemWrapper(toolbarItems.find(name));
    }

    /**
     * Gets the number of items in this collection.
     * @return The number of items in the collection.
     */
    public int count() {
        return toolbarItems.count();
    }

    /**
     * Wraps each impl item as the iteration reaches it, rather than copying the collection first.
     */
    private class ToolbarItemCollectionIterator implements Iterator {

        public ToolbarItemCollectionIterator(Iterator it) {
            this.it = it;
        }

        public boolean hasNext() {
            return it.hasNext();
        }

        public Object next() {
            // Gives the same wrapping as get.
            return getToolbarItemWrapper((ToolbarItemImpl) it.next());
        }

        public void remove() {
            // Items cannot be removed through the iterator; use remove(ToolbarItem) instead.
            throw new UnsupportedOperationException();
        }

        private Iterator it;
    }

    /**
     * Gets an iterator over this collection.
     * @return An iterator over this collection.
     */
    public Iterator iterator() {
        return new ToolbarItemCollectionIterator(toolbarItems.iterator());
    }

    ToolbarItem getToolbarItemWrapper(ToolbarItemImpl toolbarItem) {
        // Wraps a button or separator impl in its own type, so the result can be cast to
        // ToolbarButton or ToolbarSeparator. Each call makes a new wrapper, so == does not match
        // across calls.
        if (toolbarItem instanceof ToolbarButtonImpl)
            return new ToolbarButton((ToolbarButtonImpl) toolbarItem);
        if (toolbarItem instanceof ToolbarSeparatorImpl)
            return new ToolbarSeparator((ToolbarSeparatorImpl) toolbarItem);
        return (toolbarItem != null) ? new ToolbarItem(toolbarItem) : null;
    }

    private ToolbarItemCollectionImpl toolbarItems;
    
}

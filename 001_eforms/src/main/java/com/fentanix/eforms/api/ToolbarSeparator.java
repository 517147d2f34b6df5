package com.fentanix.eforms.api;

import com.fentanix.eforms.core.toolbars.ToolbarSeparatorImpl;

/**
 * A divider that can appear on a toolbar.
 */
public class ToolbarSeparator extends ToolbarItem {

	/**
	 * Constructs a new object.
	 *
	 * @param name The name of the separator.
	 */
    public ToolbarSeparator(String name) {
    	// A separator has only a name; it inherits the built-in check from ToolbarItem.
    	super(new ToolbarSeparatorImpl(name));
    }

    ToolbarSeparator(ToolbarSeparatorImpl toolbarSeparator) {
    	super(toolbarSeparator);
    }

    ToolbarSeparatorImpl getToolbarSeparator() {
        // The cast holds because both constructors pass a ToolbarSeparatorImpl.
        return (ToolbarSeparatorImpl) this.getToolbarItem();
    }
}

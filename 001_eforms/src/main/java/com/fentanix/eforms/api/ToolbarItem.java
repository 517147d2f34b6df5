package com.fentanix.eforms.api;

import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.toolbars.ToolbarItemImpl;

/**
 * An item that may appear on a toolbar such as a button or a separator.
 */
public class ToolbarItem {

    /**
     * Package-private, so code outside this package gets items only from subclasses or from a
     * collection.
     */
    ToolbarItem(ToolbarItemImpl toolbarItem) {
        this.toolbarItem = toolbarItem;
    }

    ToolbarItemImpl getToolbarItem() {
        return this.toolbarItem;
    }

    /**
     * Gets the name of this toolbar item.
     *
     * @return The name of the toolbar item.
     */
    public String getName() {
        return toolbarItem.getName();
    }

    /**
     * Checks whether this is a built-in toolbar item.
     *
     * @return true if built-in; otherwise, false.
     */
    public boolean isBuiltIn() {
        return toolbarItem.isBuiltIn();
    }

    /**
     * Checks whether the toolbar item is custom (modifiable).
     */
    protected void assertCustom() {
        // Subclass setters call this before every change; a built-in item throws FormException
        // with type InvalidArgument.
        if (isBuiltIn()) {
            String msg = UserContext.getString(
                "ToolbarItemImpl.assertCustom.builtIn",
                "You cannot modify a built-in toolbar item.");
            throw new FormException(FormExceptionType.InvalidArgument, msg);
        }
    }

    /**
     * Package-visible so subclasses can cast it to their own impl type.
     */
    ToolbarItemImpl toolbarItem;
}

package com.fentanix.eforms.api;

import com.fentanix.eforms.core.enums.EnumManager;

/**
 * An enum that specifies the style of the toolbar buttons.
 */
public class ToolbarButtonStyle extends Enum {

	/**
	 * For this style, toolbar buttons are displayed as
	 * icons. Use the ToolTip property to support
	 * accessibility of the toolbar items.
	 */
    public static final ToolbarButtonStyle Icon =
        new ToolbarButtonStyle("Icon");

    /**
     * In this style, toolbar buttons are displayed as
     * labels without images. Use the Label property to
     * support accessibility of the toolbar items.
     */
    public static final ToolbarButtonStyle Label =
        new ToolbarButtonStyle("Label");

    /**
     * In this style, toolbar buttons are displayed as
     * images with labels. Use the Label property or
     * the ToolTip property to support accessibility of
     * the toolbar items.
     */
    public static final ToolbarButtonStyle Both =
        new ToolbarButtonStyle("Both");

    /**
     * Private, so Icon, Label and Both are the only ToolbarButtonStyle instances.
     */
    private ToolbarButtonStyle(String name) {
        super(name);
    }

    /**
     * Caches the Class object for EnumManager lookups. If two threads make the first call
     * together, both store the same Class object.
     */
    static Class toolbarButtonStyleClass;

    /**
     * Looks up one of the constants above by name through EnumManager.
     */
    public static ToolbarButtonStyle valueOf(String name) {
        return (ToolbarButtonStyle) EnumManager.valueOf(
            toolbarButtonStyleClass != null ?
                toolbarButtonStyleClass :
                (toolbarButtonStyleClass = loadClass("com.fentanix.eforms.api.ToolbarButtonStyle")),
                name);
    }

    /**
     * Package-private lookup by numeric value; it shares the cached Class with valueOf(String).
     */
    static ToolbarButtonStyle valueOf(int value) {
        return (ToolbarButtonStyle) EnumManager.valueOf(
            toolbarButtonStyleClass != null ?
                toolbarButtonStyleClass :
                (toolbarButtonStyleClass = loadClass("com.fentanix.eforms.api.ToolbarButtonStyle")),
                value);
    }

    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError, an Error, so the valueOf
     * methods declare no checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

package com.fentanix.eforms.api;

import com.fentanix.eforms.core.enums.EnumManager;

/**
 * An enum that gives the available toolbar locations
 * within a form document.
 */
public class ToolbarPosition extends Enum {

	/**
	 * Indicates no toolbar.
	 */
    public static final ToolbarPosition None =
        new ToolbarPosition("None");

    /**
     * Add to top of form.
     */
    public static final ToolbarPosition Top =
        new ToolbarPosition("Top");

    /**
     * Add to bottom of form.
     */
    public static final ToolbarPosition Bottom =
        new ToolbarPosition("Bottom");

    /**
     * Add to both top and bottom of form.
     */
    public static final ToolbarPosition Both =
        new ToolbarPosition("Both");

    /**
     * Private, so None, Top, Bottom and Both are the only ToolbarPosition instances.
     */
    private ToolbarPosition(String name) {
        super(name);
    }

    /**
     * Caches the Class object for EnumManager lookups. If two threads make the first call
     * together, both store the same Class object.
     */
    static Class toolbarPositionClass;

    /**
     * Looks up one of the constants above by name through EnumManager.
     */
    public static ToolbarPosition valueOf(String name) {
        return (ToolbarPosition) EnumManager.valueOf(
            toolbarPositionClass != null ?
                toolbarPositionClass :
                (toolbarPositionClass = loadClass("com.fentanix.eforms.api.ToolbarPosition")),
                name);
    }

    /**
     * Package-private lookup by numeric value; it shares the cached Class.
     */
    static ToolbarPosition valueOf(int value) {
        return (ToolbarPosition) EnumManager.valueOf(
            toolbarPositionClass != null ?
                toolbarPositionClass :
                (toolbarPositionClass = loadClass("com.fentanix.eforms.api.ToolbarPosition")),
                value);
    }

    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError.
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

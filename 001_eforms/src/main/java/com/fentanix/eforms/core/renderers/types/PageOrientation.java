/*
 * Defines a closed set of three shared page orientation values, since the private constructor
 * keeps other code from creating more. Lookups by name or by integer are handed to EnumManager
 * along with this type's class object.
 */
package com.fentanix.eforms.core.renderers.types;

import com.fentanix.eforms.core.enums.EnumManager;

public class PageOrientation extends com.fentanix.eforms.api.Enum {
	public static final PageOrientation Default = new PageOrientation("Default");
	public static final PageOrientation Portrait = new PageOrientation("Portrait");
	public static final PageOrientation Landscape = new PageOrientation("Landscape");

	private PageOrientation(String name) {
		super(name);
	}

	public static PageOrientation valueOf(String name) {
		// The class object is found once through Class.forName and kept in pageOrientationClass. A
		// failed lookup surfaces as NoClassDefFoundError.
		return (PageOrientation)EnumManager.valueOf(pageOrientationClass != null ? pageOrientationClass : (pageOrientationClass = loadClass("com.fentanix.eforms.core.renderers.types.PageOrientation")), name);
	}

	public static PageOrientation valueOf(int value) {
		return (PageOrientation)EnumManager.valueOf(pageOrientationClass != null ? pageOrientationClass : (pageOrientationClass = loadClass("com.fentanix.eforms.core.renderers.types.PageOrientation")), value);
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class pageOrientationClass;
}

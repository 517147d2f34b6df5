package com.fentanix.eforms.api;

import com.fentanix.eforms.core.commands.TargetFeaturesImpl;
import com.fentanix.eforms.core.integration.services.UserContext;

/**
 * A class that represents a set of features for a new web browser window.
 */
public class TargetFeatures {

	/**
     * Constructs a new object for the target feature.
	 */
    public TargetFeatures() {
    	// A public TargetFeatures always gets a fresh impl, so the setters below can change it
    	// unless the impl reports built-in.
    	features = new TargetFeaturesImpl();
    }

    TargetFeatures(TargetFeaturesImpl features) {
    	// Keeps the impl itself. Changes made through this wrapper show in every Target that
    	// shares the impl.
    	this.features = features;
    }

    TargetFeaturesImpl getTargetFeatures() {
    	// Package-private so Target can pass the impl to TargetImpl.
    	return features;
    }

    /**
     * Checks whether this set of features is built-in. A built-in
     * set of features cannot be modified.
     *
     * @return true if built-in; otherwise, false.
     */
    public boolean isBuiltIn() {
        // Decides whether every setter below throws; the getters work either way.
        return features.isBuiltIn();
    }

    /**
     * The left position of the window. This should exist on the user's
     * screen. It is measured in pixels.
     *
     * @return The left window position.
     */
    public Integer getLeft() {
        // Integer rather than int, so the value passes through as whatever object the impl holds.
        return features.getLeft();
    }

    /**
     * Sets the left position of the window. This should exist on the user's
     * screen. It is measured in pixels.
     *
     * @param value The new value.
     */
    public void setLeft(Integer value) {
        // Every setter calls assertCustom first, so a built-in feature set throws and keeps its
        // old value.
        assertCustom();
        // Null is passed straight to the impl; no range check against the screen is made here.
        features.setLeft(value);
    }

    /**
     * The top position of the window. This should exist on the user's
     * screen. It is measured in pixels.
     *
     * @return The top window position.
     */
    public Integer getTop() {
        return features.getTop();
    }

    /**
     * Sets the top position of the window. This should exist on the user's
     * screen. It is measured in pixels.
     *
     * @param value The new value.
     */
    public void setTop(Integer value) {
        // Guard before the change: a built-in set throws FormException here.
        assertCustom();
        features.setTop(value);
    }

    /**
     * Gets the width of the window. This should be a reasonable
     * value to fit on the user's screen. It is measured in pixels.
     *
     * @return The width of the window.
     */
    public Integer getWidth() {
        return features.getWidth();
    }

    /**
     * Sets the width of the window. This should be a reasonable
     * value to fit on the user's screen. It is measured in pixels.
     *
     * @param value The new value.
     */
    public void setWidth(Integer value) {
        // Built-in sets throw before the width is touched.
        assertCustom();
        features.setWidth(value);
    }

    /**
     * Gets the height of the window. This should be a reasonable
     * value to fit on the user's screen. It is measured in pixels.
     *
     * @return The height of the window.
     */
    public Integer getHeight() {
        return features.getHeight();
    }

    /**
     * Sets the height of the window. This should be a reasonable
     * value to fit on the user's screen. It is measured in pixels.
     *
     * @param value The new value.
     */
    public void setHeight(Integer value) {
        // Built-in sets throw before the height is touched.
        assertCustom();
        features.setHeight(value);
    }

    /**
     * Checks whether the menu bar should be visible.
     *
     * @return true if should be visible; otherwise, false.
     */
    public boolean isMenuBarVisible() {
        return features.isMenuBarVisible();
    }

    /**
     * Sets whether the menu bar should be visible.
     *
     * @param value The new value.
     */
    public void setMenuBarVisible(boolean value) {
        // Each boolean flag is guarded like the position and size setters.
        assertCustom();
        features.setMenuBarVisible(value);
    }

    /**
     * Checks whether the toolbar should be visible.
     *
     * @return true if should be visible; otherwise, false.
     */
    public boolean isToolBarVisible() {
        return features.isToolBarVisible();
    }

    /**
     * Sets whether the toolbar should be visible.
     *
     * @param value The new value.
     */
    public void setToolBarVisible(boolean value) {
        // The guard applies to the toolbar flag as well.
        assertCustom();
        features.setToolBarVisible(value);
    }

    /**
     * Checks whether the location entry field should be visible.
     *
     * @return true if should be visible; otherwise, false.
     */
    public boolean isLocationVisible() {
        return features.isLocationVisible();
    }

    /**
     * Sets whether the location entry field should be visible.
     *
     * @param value The new value.
     */
    public void setLocationVisible(boolean value) {
        // The guard applies to the location flag as well.
        assertCustom();
        features.setLocationVisible(value);
    }

    /**
     * Checks whether the directories bar should be visible.
     *
     * @return true if should be visible; otherwise, false.
     */
    public boolean isDirectoriesVisible() {
        return features.isDirectoriesVisible();
    }

    /**
     * Sets whether the directories bar should be visible.
     *
     * @param value The new value.
     */
    public void setDirectoriesVisible(boolean value) {
        // The guard applies to the directories flag as well.
        assertCustom();
        features.setDirectoriesVisible(value);
    }

    /**
     * Checks whether the status bar should be visible.
     *
     * @return true if should be visible; otherwise, false.
     */
    public boolean isStatusBarVisible() {
        return features.isStatusBarVisible();
    }

    /**
     * Sets whether the status bar should be visible.
     *
     * @param value The new value.
     */
    public void setStatusBarVisible(boolean value) {
        // The guard applies to the status bar flag as well.
        assertCustom();
        features.setStatusBarVisible(value);
    }

    /**
     * Checks whether the scroll bars should be visible.
     *
     * @return true if should be visible; otherwise, false.
     */
    public boolean isScrollBarsVisible() {
        return features.isScrollBarsVisible();
    }

    /**
     * Sets whether the scroll bars should be visible.
     *
     * @param value The new value.
     */
    public void setScrollBarsVisible(boolean value) {
        // The guard applies to the scroll bars flag as well.
        assertCustom();
        features.setScrollBarsVisible(value);
    }

    /**
     * Checks whether the window should be resizable.
     *
     * @return true if should be resizable; otherwise, false.
     */
    public boolean isResizable() {
        return features.isResizable();
    }

    /**
     * Sets whether the window should be resizable.
     *
     * @param value The new value.
     */
    public void setResizable(boolean value) {
        // The guard applies to the resizable flag as well.
        assertCustom();
        features.setResizable(value);
    }

    /**
     * Checks whether the target feature is custom (modifiable).
     */
    protected void assertCustom() {
        // Throws FormException with type InvalidArgument; the message text comes from UserContext
        // under the given key.
        if (isBuiltIn()) {
            String msg = UserContext.getString(
                "TargetFeaturesImpl.assertCustom.builtIn",
                "You cannot modify the features of a built-in target.");
            throw new FormException(FormExceptionType.InvalidArgument, msg);
        }
    }

    private TargetFeaturesImpl features;
}

package com.fentanix.eforms.core.commands;

import com.fentanix.eforms.core.js.JSWriter;
import com.fentanix.eforms.core.utilities.StringBuilder;

/**
 * Window features for a TargetImpl, emitted as a $.$TargetFeatures constructor call. Position and
 * size are Integer objects so that null can mean "not set", which stays distinct from 0. All
 * boolean features default to false.
 */
public class TargetFeaturesImpl {
	/**
	 * Constructs a new {@link TargetFeaturesImpl} object. The target is
	 * assumed not to be built in.
	 */
	public TargetFeaturesImpl() {
		this(false);
	}

	/**
	 * Constructs a new {@link TargetFeaturesImpl} object.
	 * 
	 * @param builtIn
	 *            The flag indicating whether or not the target is built in.
	 */
	public TargetFeaturesImpl(final boolean builtIn) {
		// builtIn is stored and reported by isBuiltIn, but it is not part of the toJavaScript
		// output.
		this.builtIn = builtIn;
	}

	/**
	 * Returns a boolean indicating whether the target is built in.
	 * 
	 * @return True if the target is built in; otherwise, false.
	 */
	public boolean isBuiltIn() {
		return builtIn;
	}

	/**
	 * Gets the horizontal location for the target window. The default is
	 * null.
	 * 
	 * @return The horizontal location for the target window.
	 */
	public Integer getLeft() {
		return left;
	}

	/**
	 * Sets the horizontal location for the target window.
	 * 
	 * @param left
	 *            The horizontal location for the target window.
	 */
	public void setLeft(final Integer left) {
		// Null is accepted and clears the setting. The same holds for top, width and height.
		this.left = left;
	}

	/**
	 * Gets the vertical location for the target window. The default is null.
	 * 
	 * @return The vertical location for the target window.
	 */
	public Integer getTop() {
		return top;
	}

	/**
	 * Sets the vertical location for the target window.
	 * 
	 * @param top
	 *            The vertical location for the target window.
	 */
	public void setTop(final Integer top) {
		this.top = top;
	}

	/**
	 * Gets the width of the target window.
	 * 
	 * @return The width of the target window.
	 */
	public Integer getWidth() {
		return width;
	}

	/**
	 * Sets the width of the target window.
	 * 
	 * @param width
	 *            The width of the target window.
	 */
	public void setWidth(final Integer width) {
		this.width = width;
	}

	/**
	 * Gets the height of the target window.
	 * 
	 * @return The height of the target window.
	 */
	public Integer getHeight() {
		return height;
	}

	/**
	 * Sets the height of the target window.
	 * 
	 * @param height
	 *            The height of the target window.
	 */
	public void setHeight(final Integer height) {
		this.height = height;
	}

	/**
	 * Determines whether the menu bar will be visible in the target window.
	 * 
	 * @return True if the menu bar will be visible in the target window.
	 */
	public boolean isMenuBarVisible() {
		return menuBarVisible;
	}

	/**
	 * Sets a value indicating whether the menu bar will be displayed in the
	 * target window.
	 * 
	 * @param menuBarVisible
	 *            If true, the menu bar will be displayed in the target window.
	 */
	public void setMenuBarVisible(final boolean menuBarVisible) {
		this.menuBarVisible = menuBarVisible;
	}

	/**
	 * Determines whether the tool bar will be visible in the target window.
	 * 
	 * @return True if the tool bar will be visible in the target window.
	 */
	public boolean isToolBarVisible() {
		return toolBarVisible;
	}

	/**
	 * Sets a value indicating whether the tool bar will be displayed in the
	 * target window.
	 * 
	 * @param toolBarVisible
	 *            If true, the tool bar will be displayed in the target window.
	 */
	public void setToolBarVisible(final boolean toolBarVisible) {
		this.toolBarVisible = toolBarVisible;
	}

	/**
	 * Determines whether the location box will be visible in the target window.
	 * 
	 * @return True if the location box will be visible in the target window.
	 */
	public boolean isLocationVisible() {
		return locationVisible;
	}

	/**
	 * Sets a value indicating whether the location box will be displayed in the
	 * target window.
	 * 
	 * @param locationVisible
	 *            If true, the location box will be displayed in the target
	 *            window.
	 */
	public void setLocationVisible(final boolean locationVisible) {
		this.locationVisible = locationVisible;
	}

	/**
	 * Determines whether the directory buttons will be visible in the target
	 * window.
	 * 
	 * @return True if the directory buttons will be visible in the target
	 *         window.
	 */
	public boolean isDirectoriesVisible() {
		return directoriesVisible;
	}

	/**
	 * Sets a value indicating whether the directory buttons will be displayed
	 * in the target window.
	 * 
	 * @param directoriesVisible
	 *            If true, the directory buttons will be displayed in the target
	 *            window.
	 */
	public void setDirectoriesVisible(final boolean directoriesVisible) {
		this.directoriesVisible = directoriesVisible;
	}

	/**
	 * Determines whether the status bar will be visible in the target window.
	 * 
	 * @return True if the status bar will be visible in the target window.
	 */
	public boolean isStatusBarVisible() {
		return statusBarVisible;
	}

	/**
	 * Sets a value indicating whether the status bar will be displayed in the
	 * target window.
	 * 
	 * @param statusBarVisible
	 *            If true, the status bar will be displayed in the target
	 *            window.
	 */
	public void setStatusBarVisible(final boolean statusBarVisible) {
		this.statusBarVisible = statusBarVisible;
	}

	/**
	 * Determines whether the scroll bars will be visible in the target window.
	 * 
	 * @return True if the scroll bars will be visible in the target window.
	 */
	public boolean isScrollBarsVisible() {
		return scrollBarsVisible;
	}

	/**
	 * Sets a value indicating whether the scroll bars will be displayed in the
	 * target window.
	 * 
	 * @param scrollBarsVisible
	 *            If true, scroll bars will be displayed in the target window.
	 */
	public void setScrollBarsVisible(final boolean scrollBarsVisible) {
		this.scrollBarsVisible = scrollBarsVisible;
	}

	/**
	 * Determines whether the target window is resizable.
	 * 
	 * @return True if target window is resizable.
	 */
	public boolean isResizable() {
		return resizable;
	}

	/**
	 * Sets a value indicating whether the target window is resizable.
	 * 
	 * @param resizable
	 *            If true, the target window can be resized.
	 */
	public void setResizable(final boolean resizable) {
		this.resizable = resizable;
	}

	//
	// Internal Methods
	//
	public String toJavaScript() {
		final StringBuilder builder = new StringBuilder();

		builder.append("new $.$TargetFeatures(");
		// An unset coordinate is written as JSWriter's no-argument output, not as 0, so the script
		// side can tell "not set" apart from an explicit zero. The next three arguments follow the
		// same rule.
		builder.append((left != null ? JSWriter.toJavaScript(left.intValue())
				: JSWriter.toJavaScript()) + ",");
		builder.append((top != null ? JSWriter.toJavaScript(top.intValue())
				: JSWriter.toJavaScript()) + ",");
		builder.append((width != null ? JSWriter.toJavaScript(width.intValue())
				: JSWriter.toJavaScript()) + ",");
		builder.append((height != null ? JSWriter.toJavaScript(height.intValue())
				: JSWriter.toJavaScript()) + ",");
		// The seven flags are written in a fixed order: menu bar, tool bar, location, directories,
		// status bar, scroll bars, resizable. That order must match the positional parameters of
		// $.$TargetFeatures.
		builder.append(JSWriter.toJavaScript(menuBarVisible) + ",");
		builder.append(JSWriter.toJavaScript(toolBarVisible) + ",");
		builder.append(JSWriter.toJavaScript(locationVisible) + ",");
		builder.append(JSWriter.toJavaScript(directoriesVisible) + ",");
		builder.append(JSWriter.toJavaScript(statusBarVisible) + ",");
		builder.append(JSWriter.toJavaScript(scrollBarsVisible) + ",");
		// This is the last argument, so it has no trailing comma.
		builder.append(JSWriter.toJavaScript(resizable));
		builder.append(")");

		return builder.toString();
	}

	//
	// Fields
	//
	private boolean builtIn;
	/**
	 * Null means "not set". See the toJavaScript handling above.
	 */
	private Integer left = null;
	private Integer top = null;
	private Integer width = null;
	private Integer height = null;
	private boolean menuBarVisible = false;
	private boolean toolBarVisible = false;
	private boolean locationVisible = false;
	private boolean directoriesVisible = false;
	private boolean statusBarVisible = false;
	private boolean scrollBarsVisible = false;
	private boolean resizable = false;
}

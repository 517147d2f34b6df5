package com.fentanix.eforms.core.commands;

import com.fentanix.eforms.core.js.JSWriter;
import com.fentanix.eforms.core.utilities.StringBuilder;

/**
 * Represents a target of a command. A target represents the location where a
 * requested resource will be displayed.
 */
public class TargetImpl {
	//
	// Constructors
	//
	/**
	 * Constructs a Target object without features. The target is assumed not to
	 * be built in.
	 * 
	 * @param name
	 *            The name of the target.
	 */
	public TargetImpl(final String name) {
		// All shorter constructors delegate to the three-argument one. They use null features and
		// DefaultBuiltIn, which is false.
		this(name, null, DefaultBuiltIn);
	}

	/**
	 * Constructs a Target object without features.
	 * 
	 * @param name
	 *            The name of the Target object.
	 * @param builtIn
	 *            The flag indicating whether this is a built-in target.
	 */
	public TargetImpl(final String name, final boolean builtIn) {
		this(name, null, builtIn);
	}

	/**
	 * Constructs a target object with the specified features. The target is
	 * assumed not to be built in.
	 * 
	 * @param name
	 *            The name of the Target object.
	 * @param features
	 *            A {@link TargetFeaturesImpl} object describing target window
	 *            features.
	 */
	public TargetImpl(final String name, final TargetFeaturesImpl features) {
		this(name, features, DefaultBuiltIn);
	}

	/**
	 * Constructs a target object with the specified features.
	 * 
	 * @param name
	 *            The name of the Target object.
	 * @param features
	 *            A TargetFeatures object describing target window features.
	 * @param builtIn
	 *            The flag indicating whether this is a built-in target.
	 */
	public TargetImpl(final String name, final TargetFeaturesImpl features, final boolean builtIn) {
		// The name and features are stored as given, without checks. A null name is simply passed
		// to JSWriter when emitting.
		this.name = name;
		this.features = features;
		this.builtIn = builtIn;
	}

	//
	// Public Methods
	//

	/**
	 * Determines whether this is a built-in target.
	 * 
	 * @return True if the target is built in; otherwise, false.
	 */
	public boolean isBuiltIn() {
		return builtIn;
	}

	/**
	 * Gets the name of the target.
	 * 
	 * @return Name of the target.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the target features set.
	 * 
	 * @return The target features for this target.
	 */
	public TargetFeaturesImpl getFeatures() {
		return features;
	}

	/**
	 * Sets the target features set. The features may be null.
	 * 
	 * @param features
	 *            The features of the target.
	 */
	public void setFeatures(final TargetFeaturesImpl features) {
		// Features can be replaced after construction. The change shows up in the next
		// toJavaScript call of any HttpCommandImpl holding this target.
		this.features = features;
	}

	//
	// Internal Methods
	//
	public String toJavaScript() {
		final StringBuilder builder = new StringBuilder();

		builder.append("new $.$Target(");
		builder.append(JSWriter.toJavaScript(name) + ",");
		// Null features are written as JSWriter's no-argument output, so $.$Target always receives
		// two arguments.
		builder.append(features != null ? features.toJavaScript() : JSWriter.toJavaScript());
		builder.append(")");

		return builder.toString();
	}

	//
	// Fields
	//
	private boolean builtIn;
	private String name;
	/**
	 * May be null, both from the constructors and from setFeatures.
	 */
	private TargetFeaturesImpl features;

	//
	// Constants
	//
	private static final boolean DefaultBuiltIn = false;
}

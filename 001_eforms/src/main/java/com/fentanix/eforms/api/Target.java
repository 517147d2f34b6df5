package com.fentanix.eforms.api;

import com.fentanix.eforms.core.commands.TargetImpl;
import com.fentanix.eforms.core.integration.services.UserContext;

/**
 * A target that defines where to open a document.
 *
 * Targets can be used to specify what web browser window or frame to use
 * when opening a document.
 */
public class Target {

	/**
	 * Constructs a new target by name.
	 *
	 * @param name The name of the target.
	 */
    public Target(String name) {
    	this(new TargetImpl(name));
    }

    /**
     * Constructs a new target by name and features.
     *
     * @param name The name of the target
     * @param features The features of the target.
     */
    public Target(String name, TargetFeatures features) {
    	// A null features argument is passed on as null rather than unwrapped.
    	this(new TargetImpl(name, features != null ?
    			features.getTargetFeatures() : null));
    }

    Target(TargetImpl target) {
    	// Keeps the impl itself, so the wrapper and the impl stay in step.
    	this.target = target;
    }

    TargetImpl getTarget() {
    	return target;
    }

    /**
     * Checks whether this is a built-in target.
     *
     * @return true for a built-in target; otherwise, false.
     */
    public boolean isBuiltIn() {
        return target.isBuiltIn();
    }

    /**
     * Gets the name of the target.
     *
     * @return The target name.
     */
    public String getName() {
        return target.getName();
    }

    /**
     * Gets the features of the target.
     *
     * @return The features of the target.
     */
    public TargetFeatures getFeatures() {
        // The wrapper is built on first use and cached, so repeated calls return the same
        // TargetFeatures object.
        if (features == null)
    		features = new TargetFeatures(target.getFeatures());
        return features;
    }

    /**
     * Sets the features of the target.
     *
     * @param value The features of the target.
     */
    public void setFeatures(TargetFeatures value) {
        // Checked first, so a built-in target throws and neither the impl nor the cached wrapper
        // changes.
        assertCustom();
        target.setFeatures(value != null ? value.getTargetFeatures() : null);
        // Replaces the cached wrapper only after the impl accepted the value, so getFeatures then
        // returns this object, or null.
        this.features = value;
    }

    /*
     * Asserts that the target is modifiable.
     */
    protected void assertCustom() {
        // Throws FormException with type InvalidArgument; the message text comes from UserContext
        // under the given key.
        if (isBuiltIn()) {
            String msg = UserContext.getString(
                "TargetImpl.assertCustom.builtIn",
                "You cannot modify a built-in target.");
            throw new FormException(FormExceptionType.InvalidArgument, msg);
        }
    }

    private TargetImpl target;
    private TargetFeatures features = null;
}

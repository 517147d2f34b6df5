package com.fentanix.eforms.core.commands;

import com.fentanix.eforms.api.HttpMethod;
import com.fentanix.eforms.core.js.JSWriter;
import com.fentanix.eforms.core.utilities.StringBuilder;

import java.util.ArrayList;

/**
 * Encapsulates the functionality of a command that makes an HTTP call. Form
 * data and/or template data can be sent in the call, as well as custom URL
 * parameters.
 */
public class HttpCommandImpl extends CommandImpl {

	/**
	 * Constructs an HTTP command.
	 * 
	 * @param name
	 *            The name of the command.
	 */
	public HttpCommandImpl(final String name) {
		super(name);
	}

	/**
	 * Constructs an HTTP command.
	 * 
	 * @param name
	 *            The name of the command.
	 * @param bIsBuiltIn
	 *            The flag indicating whether this is a built-in command or not.
	 */
	public HttpCommandImpl(final String name, final boolean bIsBuiltIn) {
		super(name, bIsBuiltIn);
	}

	/**
	 * Gets the HTTP URL for the command.
	 * 
	 * @return The URL for the command.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Sets the URL for the HTTP request.
	 * 
	 * @param url
	 *            The URL for the command.
	 */
	public void setUrl(final String url) {
		this.url = url;
	}

	/**
	 * Gets the target for the command.
	 * 
	 * @return The target for the command.
	 */
	public TargetImpl getTarget() {
		return target;
	}

	/**
	 * Sets the target for the command.
	 * 
	 * @param target
	 *            The target for the command; may be null.
	 */
	public void setTarget(final TargetImpl target) {
		this.target = target;
	}

	/**
	 * Gets the HTTP method used in the HTTP request.
	 * 
	 * @return The HTTP method used in the command.
	 */
	public HttpMethod getMethod() {
		return method;
	}

	/**
	 * Sets the HTTP method used in the HTTP request.
	 * 
	 * @param method
	 *            The HTTP method to be used in the command.
	 */
	public void setMethod(final HttpMethod method) {
		this.method = method;
	}

	/**
	 * Determines whether this is a synchronous call.
	 * 
	 * @return True if the command makes a synchronous HTTP call.
	 */
	public boolean isSynchronous() {
		return synchronous;
	}

	/**
	 * Sets a value indicating whether this command should make a synchronous
	 * HTTP call.
	 * 
	 * @param synchronous
	 *            True to make a synchronous HTTP call.
	 */
	public void setSynchronous(final boolean synchronous) {
		this.synchronous = synchronous;
	}

	/**
	 * Determines whether the URI of the template is included in the HTTP
	 * method call by using the parameter designated by the
	 * TemplateUriParameterName property. The default is false.
	 * 
	 * @return True if the template URI is included in the call.
	 */
	public boolean isTemplateUriIncluded() {
		return templateUriIncluded;
	}

	/**
	 * Sets a value indicating whether the URI of the template is included in
	 * the HTTP method call by using the parameter designated by the
	 * TemplateUriParameterName property.
	 * 
	 * @param included
	 *            If true, the template URI will be included in the call.
	 */
	public void setTemplateUriIncluded(final boolean included) {
		templateUriIncluded = included;
	}

	/**
	 * Gets the name of the parameter in the HTTP request that should be
	 * populated with the URI of the template.
	 * 
	 * @return The name of the template URI parameter.
	 */
	public String getTemplateUriParameterName() {
		return templateUriParameterName;
	}

	/**
	 * Sets the name of the parameter in the HTTP request that should be
	 * populated with the URI of the template.
	 * 
	 * @param name
	 *            The name of the template URI parameter.
	 */
	public void setTemplateUriParameterName(final String name) {
		templateUriParameterName = name;
	}

	/**
	 * Determines whether the form data is sent in the HTTP request. The default
	 * is false.
	 * 
	 * @return True if the data is sent in the HTTP request.
	 */
	public boolean isFormDataIncluded() {
		return formDataIncluded;
	}

	/**
	 * Sets a value indicating whether the form data is sent in the HTTP
	 * request.
	 * 
	 * @param included
	 *            True if the form data is sent in the HTTP request.
	 */
	public void setFormDataIncluded(final boolean included) {
		formDataIncluded = included;
	}

	/**
	 * Determines whether the XML form data is sent in the HTTP method call.
	 * The default is false.
	 * 
	 * @return True if the XML form data is populated in an HTTP parameter
	 *         named by the XmlDataParameterName property.
	 */
	public boolean isXmlDataIncluded() {
		return xmlDataIncluded;
	}

	/**
	 * Sets a value indicating whether the HTTP method call includes the XML
	 * form data.
	 * 
	 * @param xmlDataIncluded
	 *            True if the XML form data is sent in the HTTP request.
	 */
	public void setXmlDataIncluded(final boolean xmlDataIncluded) {
		this.xmlDataIncluded = xmlDataIncluded;
	}

	/**
	 * Gets the name of the parameter in the HTTP request that should be
	 * populated with the XML form data.
	 * 
	 * @return The name of the XML data parameter.
	 */
	public String getXmlDataParameterName() {
		return xmlDataParameterName;
	}

	/**
	 * Sets the name of the parameter in the HTTP request that should be
	 * populated with the XML form data.
	 * 
	 * @param name
	 *            The name of the XML data parameter.
	 */
	public void setXmlDataParameterName(final String name) {
		xmlDataParameterName = name;
	}

	//
	// Methods
	//
	public void addParameter(final String name, final String value) {
		// Names and values are kept as parallel lists, so the i-th name pairs with the i-th value.
		// Duplicate names are kept in order and are not merged.
		parameterNames.add(name);
		parameterValues.add(value);
	}

	//
	// Internal Methods
	//
	public String toJavaScript() {
		final StringBuilder builder = new StringBuilder();

		builder.append("new $.$HttpCommand(");
		// The base arguments already end in a comma, so url follows directly.
		builder.append(super.toJavaScript());
		builder.append(JSWriter.toJavaScript(url) + ",");
		// A null target is written as JSWriter's no-argument output, so the positions of the
		// following arguments do not shift.
		builder.append((target != null ? target.toJavaScript() : JSWriter.toJavaScript()) + ",");
		// The method is written by its toString name as a member of $.$HttpMethod. A null method
		// makes this line throw NullPointerException.
		builder.append(
				"$.$HttpMethod." + method.toString() + ",");
		builder.append(JSWriter.toJavaScript(synchronous) + ",");
		builder.append(JSWriter.toJavaScript(templateUriIncluded) + ",");
		builder.append(JSWriter.toJavaScript(templateUriParameterName) + ",");
		builder.append(JSWriter.toJavaScript(formDataIncluded) + ",");
		builder.append(JSWriter.toJavaScript(xmlDataIncluded) + ",");
		builder.append(JSWriter.toJavaScript(xmlDataParameterName) + ",");
		// Names and values are emitted as two separate arrays. Because addParameter always adds to
		// both lists, the two arrays have equal length.
		builder.append(JSWriter.toJavaScript(
				(String[]) parameterNames.toArray(new String[parameterNames.size()])) + ",");
		builder.append(JSWriter.toJavaScript(
				(String[]) parameterValues.toArray(new String[parameterValues.size()])));
		builder.append(")");

		return builder.toString();
	}

	//
	// Fields
	//
	private String url = null;
	private TargetImpl target = null;
	/**
	 * Get is used unless setMethod is called.
	 */
	private HttpMethod method = HttpMethod.Get;
	private boolean synchronous = false;
	private boolean templateUriIncluded = false;
	/**
	 * These defaults come from the constants below and are emitted even when templateUriIncluded
	 * and xmlDataIncluded stay false.
	 */
	private String templateUriParameterName = DefaultTemplateUriParameterName;
	private boolean formDataIncluded = false;
	private boolean xmlDataIncluded = false;
	private String xmlDataParameterName = DefaultXmlDataParameterName;
	private ArrayList parameterNames = new ArrayList();
	private ArrayList parameterValues = new ArrayList();

	//
	// Constants
	//
	public static final String DefaultTemplateUriParameterName = "template";
	public static final String DefaultXmlDataParameterName = "data";
}

package com.fentanix.eforms.core.signing;

/**
 * Defines a named attribute of a signer or of a certificate issuer, such as cn or o. The name is
 * fixed; the value can change.
 */
public class SignerAttribute
{
	/**
	 * Creates a signer attribute.
	 *
	 * @param name The name of the attribute.
	 * @param value The value of the attribute.
	 */
	public SignerAttribute(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	/**
	 * Gets the name of the attribute.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Gets the value of the attribute.
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Sets the value of the attribute.
	 *
	 * @param value The new value.
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	private String name;
	private String value;
}

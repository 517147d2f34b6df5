package com.fentanix.eforms.core.signing;

import com.fentanix.eforms.api.SignatureState;

/**
 * Contains signature verification results.
 */
public class SignatureVerification
{
	/**
	 * Constructor.
	 *
	 * @param state Whether the signature is valid or not.
	 * @param signer Gets signer information.
	 */
	public SignatureVerification(SignatureState state, SignerImpl signer)
	{
		this.state  = state;
		this.signer = signer;
	}

	/**
	 * Whether the signature is valid or not.
	 */
	public SignatureState getState()
	{
		return state;
	}

	/**
	 * Gets signer information.
	 */
	public SignerImpl getSigner()
	{
		return signer;
	}

	/**
	 * Converts the verification result to a JavaScript object expression.
	 */
	public String toJavaScript()
	{
		com.fentanix.eforms.core.utilities.StringBuilder buffer = new com.fentanix.eforms.core.utilities.StringBuilder();
		buffer.append("new $.$SignatureVerification(");
		buffer.append("$.$SignatureState." + state.toString() + ",");

		buffer.append((signer != null ? signer.toJavaScript() : "null"));

		buffer.append(")");
		return buffer.toString();
	}

	private SignatureState state;
	private SignerImpl    signer;
}

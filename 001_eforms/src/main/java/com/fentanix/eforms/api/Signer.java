package com.fentanix.eforms.api;

import com.fentanix.eforms.core.signing.SignerImpl;

/**
 * The Signer class contains the information about a signer.
 */
public class Signer {

	/**
	 * Constructs a signer object.
	 */
    public Signer() {
    	// Each public Signer starts with its own new SignerImpl; every accessor below delegates to
    	// it.
    	signer = new SignerImpl();
    }

    /**
     * Keeps the given impl itself, not a copy, so changes made through this Signer and through
     * other holders of the impl are shared.
     */
    Signer(SignerImpl signer) {
    	this.signer = signer;
    }

    SignerImpl getSigner() {
    	return signer;
    }

    /**
     * Gets the common name of a signer.
     */
    public String getCommonName() {
    	return signer.getCommonName();
    }

    /**
     * Sets the common name of a signer.
     */
    public void setCommonName(String value) {
    	signer.setCommonName(value);
   }

    /**
     * Gets the distinguished name of a signer.
     */
    public String getDistinguishedName() {
    	return signer.getDistinguishedName();
    }

    /**
     * Sets the distinguished name of a signer.
     */
    public void setDistinguishedName(String value) {
    	signer.setDistinguishedName(value);
    }

    /**
     * Gets the organization of a signer.
     */
    public String getOrganization() {
    	return signer.getOrganization();
    }

    /**
     * Sets the organization of a signer.
     */
    public void setOrganization(String value) {
    	signer.setOrganization(value);
    }

    /**
     * Gets the serial number of a signer.
     */
    public String getSerialNumber() {
    	return signer.getSerialNumber();
    }

    /**
     * Sets the serial number of a signer.
     */
    public void setSerialNumber(String value) {
    	signer.setSerialNumber(value);
    }

    /**
     * Gets the given attribute for this signer.
     */
    public String getSignerAttribute(String name) {
    	// The attribute name is passed through unchanged; its meaning and lookup belong to
    	// SignerImpl.
    	return signer.getSignerAttribute(name);
    }

    /**
     * Sets the given attribute for this signer.
     */
    public void setSignerAttribute(String name, String value) {
    	signer.setSignerAttribute(name, value);
    }

    /**
     * Gets the given issuer attribute for this signer.
     */
    public String getIssuerAttribute(String name) {
    	// Issuer attributes are kept apart from signer attributes: these calls go to a separate
    	// pair of impl methods.
    	return signer.getIssuerAttribute(name);
    }

    /**
     * Sets the given issuer attribute for this signer.
     */
    public void setIssuerAttribute(String name, String value) {
    	signer.setIssuerAttribute(name, value);
    }

    /**
     * Package-private so other classes in this package can reach the impl without the getter.
     */
    SignerImpl signer;
}

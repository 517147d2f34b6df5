package com.fentanix.eforms.api;

import com.fentanix.eforms.core.enums.EnumManager;

/**
 * The API version of the signature state enum.
 */
public class SignatureState extends Enum {

	/**
	 * This signature is not signed.
	 */
    public static final SignatureState NotSigned =
        new SignatureState("NotSigned");

    /**
     * This signature has not been verified.
     */
    public static final SignatureState NotVerified =
        new SignatureState("NotVerified");

    /**
     * This signature is invalid.
     */
    public static final SignatureState Invalid =
        new SignatureState("Invalid");

    /**
     * This signature is valid.
     */
    public static final SignatureState Valid =
        new SignatureState("Valid");

    /**
     * This signature has an invalid certificate.
     */
    public static final SignatureState BadCertificate =
        new SignatureState("BadCertificate");

    /**
     * The signing service is not supported.
     */
    public static final SignatureState UnsupportedService =
        new SignatureState("UnsupportedService");

    /**
     * Private, so the constants below are the only SignatureState instances.
     */
    private SignatureState(String name) {
        super(name);
    }

    /**
     * Caches the Class object for EnumManager lookups. If two threads make the first call
     * together, both store the same Class object.
     */
    static Class signatureStateClass;

    /**
     * Looks up one of the constants above by name through EnumManager.
     */
    public static SignatureState valueOf(String name) {
        return (SignatureState) EnumManager.valueOf(
            signatureStateClass != null ?
                signatureStateClass :
                (signatureStateClass = loadClass("com.fentanix.eforms.api.SignatureState")),
                name);
    }

    /**
     * Package-private lookup by numeric value; it shares the cached Class with valueOf(String).
     */
    static SignatureState valueOf(int value) {
        return (SignatureState) EnumManager.valueOf(
            signatureStateClass != null ?
                signatureStateClass :
                (signatureStateClass = loadClass("com.fentanix.eforms.api.SignatureState")),
                value);
    }

    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError, an Error, so the valueOf
     * methods declare no checked exception.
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

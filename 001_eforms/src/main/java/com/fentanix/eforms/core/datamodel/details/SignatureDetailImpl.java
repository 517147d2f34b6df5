package com.fentanix.eforms.core.datamodel.details;

import com.fentanix.eforms.api.SignatureState;
import com.fentanix.eforms.core.datamodel.Canonicalizer;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.utilities.Misc;

import java.util.Date;

/**
 * Container for signature information
 */
public class SignatureDetailImpl 
{
  // Private General Data Members
  private String version;
  /**
   * State, signer name and signing time can be changed after construction; the other fields
   * cannot.
   */
  private SignatureState state;

  /**
   * May be null.
   */
  private String signerName;
  private Date signingTime;

  private String serviceName;
  private String serviceID;

  private byte[] image;
  private String imageContentType;

  private String templateID;
  private String templateRevision;

  /**
   * A nested detail of the same type for the template signature; null when there is no template.
   */
  private SignatureDetailImpl templateSignature;

  private String digestVersion;
  /**
   * Lists the elements whose content the digest covers.
   */
  private SignedElementCollection signedElements;

  /**
   * This alone decides equality.
   */
  private byte[] rawSignature;

  // Hard Coded Strings
  public static final String UnnamedSigner =
    UserContext.getString(
      "SignatureDetailImpl.UnnamedSigner", "Unnamed Signer");

  /**
   * Construct a signature.
   *
   * @param version         The version of the signature XML.
   * @param state           The state of the signature.
   * @param signerName      The name of the signer. (can be null)
   * @param signingTime     The local date/time when the signed was signed.
   * @param serviceName     The name of the signing service.
   * @param serviceID       The ID of the signing service.
   * @param image           The image associated with the signature.
   * @param imageContentType The mime type of the signature image.
   * @param templateID      The ID (if any) of the template used to sign.
   * @param templateRevision The revision number (if any) of the template used
   *                          to sign.
   * @param templateSignature The template signature information (if any).
   * @param digestVersion    The version of the digest.
   * @param signedElements    The information about the elements that are part
   *                          of the digest.
   * @param rawSignature      The raw signature representing the digest's XML.
   */
  public SignatureDetailImpl(
    String version,
    SignatureState state,
    String signerName,
    Date signingTime,
    String serviceName,
    String serviceID,
    byte[] image,
    String imageContentType,
    String templateID,
    String templateRevision,
    SignatureDetailImpl templateSignature,
    String digestVersion,
    SignedElementCollection signedElements,
    byte[] rawSignature)
  {
    // Remember the version and state
    this.version = version;
    // Every argument is stored as given, with no validation, so any of them may be null.
    this.state = state;

    // Remember the signer name
    this.signerName = signerName;

    this.signingTime = signingTime;

    // Remember the signing service name and ID
    this.serviceName = serviceName;
    this.serviceID = serviceID;

    // Remember the associated image
    this.image = image;
    this.imageContentType = imageContentType;

    // Remember the template information
    this.templateID = templateID;
    this.templateRevision = templateRevision;

    // Held by reference; comparing this detail never looks into the nested signature.
    this.templateSignature = templateSignature;

    // Remember the digest information
    this.digestVersion = digestVersion;
    this.signedElements = signedElements;

    // Remember the signature
    this.rawSignature = rawSignature;
  }

  /**
   * Gets the signature version.
   *
   * @return The signature version.
   */
  public String getVersion()
  {
    return this.version;
  }

  /**
   * Gets the signature state.
   *
   * @return The state of the signature.
   */
  public SignatureState getState()
  {
    return this.state;
  }

  /**
   * Sets the signature state.
   *
   * @param state The signature state.
   */
  public void setState(SignatureState state)
  {
    // Changing state, signer or signing time does not affect equals, which looks only at the raw
    // signature.
    this.state = state;
  }

  /**
   * Gets the signer.
   *
   * @return The name of the signer. (can be null)
   */
  public String getSignerName()
  {
    return this.signerName;
  }

  /**
   * Sets the signer.
   *
   * @param signerName The name of the signer. (can be null)
   */
  public void setSignerName(String signerName)
  {
    this.signerName = signerName;
  }

  /**
   * Gets the time which the signed was signed.
   *
   * @return The time which the signer signed.
   */
  public Date getSigningTime()
  {
    return this.signingTime;
  }

  /**
   * Sets the signing time for the signature.
   * 
   * @param signingTime The signing time to assign to the signature.
   */
  public void setSigningTime(Date signingTime)
  {
    this.signingTime = signingTime;
  }

  /**
   * Gets the signing service through which the signature was facilitated.
   *
   * @return The name of the signing service.
   */
  public String getServiceName()
  {
    return this.serviceName;
  }

  /**
   * Gets the ID of the signing service through which the signature was
   * facilitated.
   *
   * @return The ID of the signing service.
   */
  public String getServiceID()
  {
    return this.serviceID;
  }

  /**
   * Get signature image.
   *
   * @return The signature image.
   */
  public byte[] getImage()
  {
    return this.image;
  }

  /**
   * Returns the content type of the signature image.
   * 
   * @return The content-type of the signature image.
   */
  public String getImageContentType()
  {
    return this.imageContentType;
  }

  /**
   * Gets the ID of the template (if any) on which the signature is based.
   *
   * @return The ID of the template (if any) on which the signature is based.
   */
  public String getTemplateID()
  {
    return this.templateID;
  }

  /**
   * Gets the revision number of the template (if any) on which the signature
   * is based.
   *
   * @return The revision number of the template (if any) on which the
   *          signature is based.
   */
  public String getTemplateRevision()
  {
    return this.templateRevision;
  }

  /**
   * Gets the signature information for the template (if any) on which the
   * signature is based.
   *
   * @return The template signature information (if any).
   */
  public SignatureDetailImpl getTemplateSignature()
  {
    return this.templateSignature;
  }

  /**
   * Gets the digest version.
   *
   * @return The digest version.
   */
  public String getDigestVersion()
  {
    return this.digestVersion;
  }

  /**
   * Gets the signed elements. 
   * 
   * @return The collection of signed elements. 
   */
  public SignedElementCollection getSignedElements()
  {
    return this.signedElements;
  }

  /**
   * Gets the signature.
   *
   * @return The raw signature.
   */
  public byte[] getRawSignature()
  {
    return this.rawSignature;
  }

  /**
   * Determine if two objects are equal.
   *
   * @param obj The object to which this signature detail is compared.
   *
   * @return true - The signature details are equal.
   *         false - The signature details are not equal.
   */
  public boolean equals(Object obj)
  {
    // Equal when the raw signature bytes match, even if state, signer, time or image differ.
    if (!(obj instanceof SignatureDetailImpl))
      return false;
    return this.compareTo(obj) == 0;
  }

  /**
   * Get a hash code consistent with equals.
   *
   * @return The hash code of the raw signature bytes.
   */
  public int hashCode()
  {
    return java.util.Arrays.hashCode(this.rawSignature);
  }

  /**
   * Comparse this signature detail against another.
   *
   * @param obj The object to which this signature detail is compared.
   *
   * @return -1 - This signature detail is less.
   *          0 - The signature details are equal.
   *          1 - This signature detail is greater.
   */
  public int compareTo(Object obj)
  {
    // Verify that we are being compared to another signature Detail
    if (!(obj instanceof SignatureDetailImpl))
      throw new ClassCastException(ValueImpl.getSignatureCastErrorMessage());

    // Compare the signature contents
    return Misc.equals(
      this.rawSignature, ((SignatureDetailImpl)obj).rawSignature) ? 0 : -1;
  }

  /**
   * Create a signature detail based on a canonical string representation.
   *
   * @param value The string representation of the signature detail.
   *
   * @return The parsed signature detail instance.
   */
  static public SignatureDetailImpl parse(String value)
  {
    // Parsing and toString both go through Canonicalizer, so the canonical text format is defined
    // there.
    return Canonicalizer.parseSignature(value);
  }

  /**
   * Get a canonical string representation of this signature detail instance.
   *
   * @return The string representation of this signature detail instance.
   */
  public String toString()
  {
    return Canonicalizer.toString(this);
  }
}
// *******************************************************************

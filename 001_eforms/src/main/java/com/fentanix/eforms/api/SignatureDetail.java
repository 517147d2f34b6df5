/*
 * Read-only wrapper around a SignatureDetailImpl that reports who signed, when, and the
 * signature's state. Its only constructor is package-private, so instances come from other API
 * classes, and it has no setters.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.datamodel.details.SignatureDetailImpl;

import java.util.Date;

public class SignatureDetail
{
  ////////////////////////////////////////////////////////////////////////////
  // Constructor Methods
  ////////////////////////////////////////////////////////////////////////////

  SignatureDetail(SignatureDetailImpl signatureDetail)
  {
    this.signatureDetail = signatureDetail;
  }


  ////////////////////////////////////////////////////////////////////////////
  // Public Methods
  ////////////////////////////////////////////////////////////////////////////

  SignatureDetailImpl getSignatureDetail()
  {
    // Package-private, so only API classes reach the implementation.
    return signatureDetail;
  }


  public String getSignerName()
  {
    return signatureDetail.getSignerName();
  }


  public Date getSigningTime()
  {
    // The Date comes from the implementation unchanged by this wrapper.
    return signatureDetail.getSigningTime();
  }


  public SignatureState getState()
  {
    return signatureDetail.getState();
  }


  ////////////////////////////////////////////////////////////////////////////
  // Member Variables
  ////////////////////////////////////////////////////////////////////////////

  private SignatureDetailImpl signatureDetail;
}

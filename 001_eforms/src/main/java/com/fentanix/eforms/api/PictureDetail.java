/*
 * Wraps a PictureDetailImpl that holds picture bytes and their content type. Public code builds
 * one from raw content, while package code wraps an existing implementation and reads it back
 * through getPictureDetail.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.datamodel.details.PictureDetailImpl;

public class PictureDetail
{
  ////////////////////////////////////////////////////////////////////////////
  // Constructor Methods
  ////////////////////////////////////////////////////////////////////////////

  public PictureDetail(byte[] content, String contentType)
  {
    // The bytes and content type are handed to a new PictureDetailImpl as given.
    this.pictureDetail = new PictureDetailImpl(content, contentType);
  }


  PictureDetail(PictureDetailImpl pictureDetail)
  {
    this.pictureDetail = pictureDetail;
  }


  ////////////////////////////////////////////////////////////////////////////
  // Public Methods
  ////////////////////////////////////////////////////////////////////////////

  PictureDetailImpl getPictureDetail()
  {
    // Package-private, so only other API classes reach the implementation.
    return pictureDetail;
  }


  public byte[] getContent()
  {
    // The array comes from the implementation; this wrapper does nothing further to it.
    return pictureDetail.getContent();
  }


  public String getContentType()
  {
    return pictureDetail.getContentType();
  }


  ////////////////////////////////////////////////////////////////////////////
  // Member Variables
  ////////////////////////////////////////////////////////////////////////////

  private PictureDetailImpl pictureDetail;
}

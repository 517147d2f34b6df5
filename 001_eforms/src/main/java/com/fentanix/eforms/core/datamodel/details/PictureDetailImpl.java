package com.fentanix.eforms.core.datamodel.details;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.datamodel.Canonicalizer;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.files.File;
import com.fentanix.eforms.core.integration.services.DataCache;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.utilities.Misc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Picture detail class
 */
public class PictureDetailImpl
{
  // Private Data Members
  private byte[] content;
  private String contentType;
  /**
   * A null cacheID means the content has not been cached or hashed yet; cacheData sets both hash
   * and cacheID.
   */
  private String cacheID = null;
  private byte[] hash    = null;

  /**
   * The picture detail constructor.
   * 
   * @param image The image contents.
   * @param mimeType The mime type of the image.
   * 
   * @exception FormException The picture is not specified.
   */
  public PictureDetailImpl(byte[] image, String mimeType)
  {
    // Verify that a picture was specified.
    if ((image == null) || (image.length == 0))
    {
      // A null or empty image is rejected. The mime type is not checked and may be null.
      throw new FormException(FormExceptionType.DataError,
        UserContext.getString(
          "PictureDetail.NoPicture", "The picture content is required."));
    }

    // Remember the image content and content type.
    this.content = image;
    this.contentType = mimeType;
  }

  /**
   * Get the picture data.
   *
   * @return The picture data.
   */
  public byte[] getContent()
  {
    return this.content;
  }

  /**
   * Returns the mime type of the picture.
   *
   * @return The mime type.
   */
  public String getContentType()
  {
    return this.contentType;
  }

  /**
   * Gets the cache id referencing the picture data in cache.
   * 
   * @return The cache id.
   */
  public String getCacheID()
  {
    // The first call hashes and caches the content; later calls reuse the stored id.
    this.cacheData();
    return this.cacheID;
  }

  /**
   * The hash value of the data used to compute the digest.
   * 
   * @return The hash value.
   */
  public byte[] getHash()
  {
    // Triggers the same one-time hashing and caching as getCacheID, so the hash is never returned
    // before it is computed.
    this.cacheData();
    return this.hash;
  }

  /**
   * Determine if two objects are equal.
   *
   * @param obj The object to which this picture detail is compared.
   *
   * @return true - The picture details are equal.
   *         false - The picture details are not equal.
   */
  public boolean equals(Object obj)
  {
    // Equality compares the content bytes only; the content type is ignored.
    return (obj instanceof PictureDetailImpl) && this.compareTo(obj) == 0;
  }

  /**
   * Get a hash code consistent with equals.
   *
   * @return The hash code of the picture content bytes.
   */
  public int hashCode()
  {
    return java.util.Arrays.hashCode(this.content);
  }

  /**
   * Comparse this picture detail against another.
   *
   * @param obj The object to which this picture detail is compared.
   *
   * @return -1 - This picture detail is less.
   *          0 - The picture details are equal.
   *          1 - This picture detail is greater.
   */
  public int compareTo(Object obj)
  {
    // Verify that we are being compared to another picture Detail
    if (!(obj instanceof PictureDetailImpl))
      throw new ClassCastException(ValueImpl.getPictureCastErrorMessage());

    // Compare the picture contents
    return Misc.equals(this.content, ((PictureDetailImpl)obj).content) ? 0 : -1;
  }

  /**
   * Create a picture detail based on a canonical string representation.
   *
   * @param value The string representation of the picture detail.
   *
   * @return The parsed picture detail instance.
   */
  static public PictureDetailImpl parse(String value)
  {
    return Canonicalizer.parsePicture(value);
  }

  /**
   * Get a canonical string representation of this picture detail instance.
   *
   * @return The string representation of this picture detail instance.
   */
  public String toString()
  {
    return Canonicalizer.toString(this);
  }

  /**
   * Caches the picture content.
   */
  private void cacheData()
  {
    // If the data has not yet been cached, then go ahead and cache it.
    if (this.cacheID == null)
    {
      // Compute the SHA1 hash of the picture for digest verification.
      try
      {
        // The hash is computed before the content is cached. If the algorithm is unavailable, a
        // chained FormException is thrown and cacheID stays null, so the next call tries again.
        MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
        messageDigest.update(this.content);
        this.hash = messageDigest.digest();
      }
      catch(NoSuchAlgorithmException e)
      {
        throw new FormException(FormExceptionType.ChainedException,
          UserContext.getString(
          "ISignSigningService.digestData.internalError",
          "Unable to process the I-Sign data because of an internal error."),
          e);
      }

      // Cache the picture content and remember the cache id.
      this.cacheID = DataCache.put(null, new File(this.content, 
        this.contentType, null));
    }
  }
}
// *********************** End PictureDetailImpl.java *****************

package com.fentanix.eforms.core.files;

import java.io.Serializable;

/**
 * A file held in memory: its content, content type and file name. Used for uploaded files and for
 * files kept in the data cache, so it is serializable. The fields are set only in the constructor.
 */
public class File implements Serializable
{
  /**
   * @param content     The file content.
   * @param contentType The MIME content type of the content.
   * @param filename    The file name, without any path.
   */
  public File(byte[] content, String contentType, String filename)
  {
    this.content = content;
    this.contentType = contentType;
    this.filename = filename;
  }

  public byte[] getContent()
  {
    return content;
  }

  public String getContentType()
  {
    return contentType;
  }

  public String getFilename()
  {
    return filename;
  }

  private byte[] content;
  private String contentType;
  private String filename;
}

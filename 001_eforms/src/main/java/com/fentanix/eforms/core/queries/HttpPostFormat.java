/*
 * Enumerates how a submit query sends its data: LikeBrowser posts form parameters, and Xml posts
 * the form's data XML as the body. Lookups by name or number go through EnumManager.
 */
package com.fentanix.eforms.core.queries;

import com.fentanix.eforms.core.enums.EnumManager;

public class HttpPostFormat extends com.fentanix.eforms.api.Enum
{
  public static final HttpPostFormat LikeBrowser = new HttpPostFormat("LikeBrowser"), Xml = new HttpPostFormat("Xml");

  private HttpPostFormat(String name)
  {
    super(name);
  }

  public static HttpPostFormat valueOf(String name)
  {
    return (HttpPostFormat)EnumManager.valueOf(HttpPostFormat.class, name);
  }

  public static HttpPostFormat valueOf(int value)
  {
    return (HttpPostFormat)EnumManager.valueOf(HttpPostFormat.class, value);
  }
}

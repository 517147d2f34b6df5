/*
 * Pairs one SignedElementType with a string value, both fixed at construction because the class
 * has no setters.
 */
package com.fentanix.eforms.core.datamodel.details;

import java.io.Serializable;

public class SignedElement implements Serializable
{
  // Construction Method
  public SignedElement(SignedElementType type, String value)
  {
    // Both arguments are stored as given, with no null checks.
    this.type = type;
    this.value = value;
  }

  // Private Data Members
  private SignedElementType type;
  private String value;

//Public Methods
  public SignedElementType getType()
  {
    return type;
  }

  public String getValue()
  {
    return value;
  }
}

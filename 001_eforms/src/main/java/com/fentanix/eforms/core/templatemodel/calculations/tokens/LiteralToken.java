package com.fentanix.eforms.core.templatemodel.calculations.tokens;

import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.templatemodel.TemplateObject;

/**
 * Represents a literal (constant) value.
 */
public class LiteralToken extends CalculationToken
{
  /**
   * Constructs a literal token.
   * @param parent The parent template object.
   */
  public LiteralToken(TemplateObject parent) {
    super(parent);
  }


  /**
   * Initializes the literal token.
   * @param literal The literal value.
   */
  public void initialize(ValueImpl literal) {
    this.literal = literal;
  }


  /**
   * Gets the literal value.
   * @return The literal value.
   */
  public ValueImpl getLiteral() {
    return literal;
  }


  /**
   * Evaluates this token.
   */
  public ValueImpl evaluate(FormImpl form, int row) {
    // Returns the same instance on every call, whatever the form or row. Before initialize runs,
    // this is an empty ValueImpl.
    return literal;
  }


  //--------------------------------------------------------------------------

  private ValueImpl literal = new ValueImpl();
}

package com.fentanix.eforms.core.templatemodel.calculations.tokens;

import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.templatemodel.TemplateObject;

/**
 * A base class for all tokens that can occur in a calculation formula.
 */
public abstract class CalculationToken extends TemplateObject {
  /**
   * Constructs a calculation token.
   * @param parent The parent template object.
   */
  public CalculationToken(TemplateObject parent) {
    super(parent);
  }


  /**
   * Determines if this token operates on the entire value of the associated
   * cell.
   * @return true if this token operates on the entire value of the associated
   * cell, or false if it operates on a specific element of a column.
   */
  public boolean isAtOnce() {
    // Defaults to false. A TemplateCellToken then yields one row's element whenever a row index is
    // given.
    return atOnce;
  }

  /**
   * Sets the atOnce flag.
   * @param atOnce true if this token operates on the entire value of a column.
   */
  public void setAtOnce(boolean atOnce) {
    // adjustSettings on an enclosing FunctionCallToken overwrites this flag on each argument
    // token. Any value set earlier may be replaced when that call is initialized.
    this.atOnce = atOnce;
  }


  /**
   * Evaluates this token against a form.
   * @param form The current form.
   * @param row The current row in row-based calculations, or -1 otherwise.
   */
  public abstract ValueImpl evaluate(FormImpl form, int row);


  //--------------------------------------------------------------------------

  /// True if this token operates on the entire value of the associated cell.
  protected boolean atOnce = false;
}

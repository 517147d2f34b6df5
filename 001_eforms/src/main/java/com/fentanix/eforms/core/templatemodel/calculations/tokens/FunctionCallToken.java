package com.fentanix.eforms.core.templatemodel.calculations.tokens;

import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.calculations.functions.ConstantValueFunction;
import com.fentanix.eforms.core.templatemodel.calculations.functions.Function;
import com.fentanix.eforms.core.templatemodel.calculations.functions.FunctionSet;
import com.fentanix.eforms.core.templatemodel.calculations.functions.RowColumnFunction;
import com.fentanix.eforms.core.templatemodel.calculations.functions.StandardFunction;

import java.util.ArrayList;

/**
 * Represents a function call.
 */
public class FunctionCallToken extends CalculationToken
{
  /**
   * Constructs a function call token.
   * @param parent The parent template object.
   */
  public FunctionCallToken(TemplateObject parent) {
    super(parent);
  }


  /**
   * Initializes the function call token.
   * @param functionName The name of the function.
   * @param arguments The arguments passed to the function.
   */
  public void initialize(String functionName, CalculationToken[] arguments)
  {
    // adjustSettings reads both fields and rewrites flags on the argument tokens, so it must run
    // after they are set. The array is kept as given, not copied.
    function = FunctionSet.getInstance().getFunction(functionName);
    this.arguments = arguments;
    adjustSettings();
  }


  /**
   * Gets the function being called.
   * @return The function being called.
   */
  public Function getFunction() {
    return function;
  }

  /**
   * Gets a list of the function's arguments.
   * @return A list of the function's arguments.
   */
  public CalculationToken[] getArguments() {
    return arguments;
  }

  /**
   * Determines if entire columns are allowed as arguments.
   * @return true if entire columns are allowed as arguments, or false if all
   * elements in a column have to be explicitly specified.
   */
  public boolean isMakeList() {
    return makeList;
  }


  /**
   * Evaluates this token against a form.
   * @param form The current form.
   * @param row The current row in row-based calculations, or -1 otherwise.
   */
  public ValueImpl evaluate(FormImpl form, int row)
  {
    //If this is a constant value function, simply return the constant.
    if (function instanceof ConstantValueFunction)
      return ((ConstantValueFunction)function).getConstantValue();

    //Evaluate the arguments.
    ValueImpl[] args = new ValueImpl[arguments.length];
    // All arguments see the same row. A column argument whose atOnce flag is set yields its whole
    // column rather than that row's element.
    for (int i = 0; i < arguments.length; i++)
      args[i] = arguments[i].evaluate(form, row);

    //Call the function.
    if (function instanceof RowColumnFunction)
      return ((RowColumnFunction)function).call(form, args, row, atOnce);
    else
      return apply(form, args, atOnce, makeList);
  }


  //--------------------------------------------------------------------------

  /**
   * Adjusts the atOnce and makeList flags based on the arguments and the
   * nature of the function.
   */
  private void adjustSettings()
  {
    //Output: Settings to set on this token.
    boolean atOnce = false;
    boolean makeList = false;

    //If this is a constant value function, nothing can be adjusted.
    if (!(function instanceof ConstantValueFunction))
    {
      //Get the function's parameter specs.
      int fc = arguments.length;
      int pc = function.getParameterCount();
      int fpc = function.getFixedParameterCount();
      if (function.isDefaultAtOnce())
        atOnce = true;
      // This is a variadic function (parameter count -1) called with exactly one argument beyond
      // the fixed ones, so that last argument is treated as a list. With no fixed parameters, e.g.
      // fc 1 and fpc 0, the whole call also runs at once.
      if ((pc == -1) && (fc == fpc + 1))
      {
        if (fpc == 0)
          atOnce = true;
        makeList = true;
      }

      //Get the default parameters atOnce specs.
      boolean[] defaultParametersAtOnce = function.getDefaultParametersAtOnce();

      //Adjust the arguments.
      for (int i = 0; i < fc; i++)
      {
        boolean aoFinal = arguments[i].isAtOnce();

        if (arguments[i] instanceof TemplateCellToken)
        {
          // Cell arguments are widened to whole columns when the call runs at once or takes the
          // single variadic list argument.
          if (atOnce || ((pc == -1) && (fc == fpc + 1)))
            aoFinal = true;
        }

        if (defaultParametersAtOnce != null)
        {
          // A false entry in the function's per-parameter table overrides the widening above.
          // Indexes past the end of the table keep their computed value.
          if ((i < defaultParametersAtOnce.length) && !defaultParametersAtOnce[i])
            aoFinal = false;
        }

        arguments[i].setAtOnce(aoFinal);

        if (arguments[i] instanceof TemplateCellToken)
        {
          // Cell tokens in the positions flagged by isRef0 or isRef1 evaluate to the cell name
          // instead of its value.
          if (((i == 0) && function.isRef0()) || ((i == 1) && function.isRef1()))
            ((TemplateCellToken)arguments[i]).setReference(true);
        }

        // Any argument evaluated at once makes the whole call run at once.
        if (aoFinal)
          atOnce = true;
      }

      //Adjust makeList for RowColumn functions.
      if (function instanceof RowColumnFunction)
      {
        // For row/column functions, any argument beyond the fixed ones turns makeList on, e.g. fpc
        // 2 and fc 3.
        if ((fpc > 0) && (fc > fpc))
          makeList = true;
      }
    }

    //Save the settings on this token.
    this.atOnce = atOnce;
    this.makeList = makeList;
  }

  /**
   * Applies a function to a list of arguments.
   * @param form The current form.
   * @param args The calculation arguments.
   * @param atOnce true if the function operates on entire columns, or false
   * if it operates on individual elements of a column.
   * @param makeList true if input columns should be expanded to include all
   * element values, or false if not.
   * @return The result of calling the function.
   */
  private ValueImpl apply(FormImpl form, ValueImpl[] args, boolean atOnce, boolean makeList)
  {
    //Expand the input arguments if necessary.
    args = expandLists(args, makeList);

    //Call the function.
    if (atOnce)
    {
      //Call the function once to apply to the entire collection of arguments.
      return ((StandardFunction)function).call(form, args);
    }
    else
    {
      //Determine whether there are any column arguments.
      boolean hasCols = false;
      // With no column argument there is nothing to iterate, so the function runs once on the
      // values as given.
      for (int i = 0; i < args.length; i++)
      {
        if (args[i].isColumn())
        {
          hasCols = true;
          break;
        }
      }

      //If there are no columns, call the function once.
      if (!hasCols)
        return ((StandardFunction)function).call(form, args);

      //Call the function for each element in the collection.
      int len = 1;
      // The iteration length is the longest column and at least 1. For example, columns of 3 and 5
      // elements give 5 calls.
      for (int i = 0; i < args.length; i++)
      {
        if (args[i].isColumn())
          len = Math.max(len, args[i].getElementCount());
      }
      ValueImpl[] results = new ValueImpl[len];
      for (int i = 0; i < len; i++)
      {
        ValueImpl[] args2 = new ValueImpl[args.length];
        for (int j = 0; j < args.length; j++)
        {
          if (args[j].isColumn())
          {
            // Shorter columns are padded with an empty ValueImpl for the missing rows. Scalars are
            // passed unchanged to every call.
            if (i < args[j].getElementCount())
              args2[j] = args[j].getElement(i);
            else
              args2[j] = new ValueImpl();
          }
          else
          {
            args2[j] = args[j];
          }
        }
        results[i] = ((StandardFunction)function).call(form, args2);
      }
      // Each per-row result becomes one element of the returned column value.
      return new ValueImpl(results, false);
    }
  }

  /**
   * Expands each column encountered in the argument list into an array of
   * values, one for each element in the column.
   * @param args The calculation arguments.
   * @param makeList true if input columns should be expanded to include all
   * element values, or false if not.
   * @return A revised set of arguments.
   */
  private ValueImpl[] expandLists(ValueImpl[] args, boolean makeList)
  {
    //Expand each column encountered in the argument list into an array of
    //values, one for each element in the column.
    ArrayList list = new ArrayList();
    for (int i = 0; i < args.length; i++)
    {
      ValueImpl arg = args[i];
      // Lists always flatten into the argument list. A column flattens only when makeList is set
      // and it is either the only argument or not the first. For example, [colA, colB] with
      // makeList gives colA followed by colB's elements.
      if (arg.isList() || (arg.isColumn() && makeList && ((i > 0) || (args.length == 1))))
      {
        for (int j = 0; j < arg.getElementCount(); j++)
          list.add(arg.getElement(j));
      }
      else
      {
        list.add(arg);
      }
    }
    return (ValueImpl[])list.toArray(new ValueImpl[list.size()]);
  }


  //--------------------------------------------------------------------------

  /// The Function being called.
  private Function function = null;

  /// The arguments that are passed into the function.
  private CalculationToken[] arguments = null;

  /// Indicates if entire columns are allowed as arguments.
  private boolean makeList = false;
}

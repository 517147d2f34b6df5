/*
 * A Command wrapping a ScriptCommandImpl that holds a piece of script code. The code can be read
 * freely, but setCode runs assertCustom first.
 */
package com.fentanix.eforms.api;

import com.fentanix.eforms.core.commands.ScriptCommandImpl;

public class ScriptCommand extends Command
{
  ////////////////////////////////////////////////////////////////////////////
  // Constructor Methods
  ////////////////////////////////////////////////////////////////////////////

  public ScriptCommand(String code)
  {
    super(new ScriptCommandImpl(code));
  }


  ScriptCommand(ScriptCommandImpl command)
  {
    super(command);
  }


  ////////////////////////////////////////////////////////////////////////////
  // Public Methods
  ////////////////////////////////////////////////////////////////////////////

  ScriptCommandImpl getScriptCommand()
  {
    // Casts the result of getCommand from Command, while getCode and setCode cast the command
    // field directly.
    return (ScriptCommandImpl)getCommand();
  }


  public String getCode()
  {
    return (((ScriptCommandImpl)command).getCode());
  }


  public void setCode(String code)
  {
    // assertCustom runs first, so if it throws, the code is left unchanged.
    assertCustom();
    ((ScriptCommandImpl)command).setCode(code);
  }
}

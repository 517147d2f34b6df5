/*
 * Prints a form; render takes no arguments, so the printer name and copy count have to be set
 * before calling it to apply to that call.
 */
package com.fentanix.eforms.core.platforms.interfaces;

public interface IPrintRendererImpl
    {
    IFormImpl getForm();

    void setForm( IFormImpl form );

    String getPrinterName();

    void setPrinterName( String printerName );

    int getCopies();

    void setCopies( int copies );

    void render();
    }

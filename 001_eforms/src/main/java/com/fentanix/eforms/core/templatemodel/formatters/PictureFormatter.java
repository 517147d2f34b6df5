/*
 * Converts picture values to and from text for the Picture format type. format writes a non-null
 * picture with Canonicalizer.toString, parse reads text back with ValueImpl.parseCanonicalPicture,
 * and both return null unchanged. sizeAdjustment is used here only to build the JavaScript
 * constructor call.
 */
package com.fentanix.eforms.core.templatemodel.formatters;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.api.ValueType;
import com.fentanix.eforms.core.datamodel.Canonicalizer;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.js.JSWriter;

public class PictureFormatter extends Formatter {

    public PictureFormatter() {
        this(null);
    }

    public PictureFormatter(String sizeAdjustment) {
        super(FormatType.Picture, ValueType.Picture);
        this.sizeAdjustment = assertDefault(sizeAdjustment, "resizing");
    }

    public String getSizeAdjustment() {
        return this.sizeAdjustment;
    }

    public String toJavaScript() {
        com.fentanix.eforms.core.utilities.StringBuilder sb = new com.fentanix.eforms.core.utilities.StringBuilder();
        sb.append("new $.$PictureFmt(");
        sb.append(JSWriter.toJavaScript(this.sizeAdjustment));
        sb.append(")");
        return sb.toString();
    }

    public ValueImpl format(ValueImpl value) {
        if (value.isNull())
            return value;
        return new ValueImpl(Canonicalizer.toString(value.asPicture()));
    }

    /**
     * A value that is already a picture is returned as is. Anything other than null, a picture or
     * a string raises InvalidCast.
     */
    public ValueImpl parse(ValueImpl value) {
        if (value.isNull() || value.isPicture())
            return value;
        if (value.isString()) {
            return ValueImpl.parseCanonicalPicture(value.asString());
        }
        throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getPictureCastErrorMessage());
    }

    String sizeAdjustment;
}

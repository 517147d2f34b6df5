/*
 * Converts signature values to and from text for the Signature format type. format writes a
 * non-null signature with Canonicalizer.toString, parse reads text with
 * ValueImpl.parseCanonicalSignature, and both return null unchanged. The signing options are only
 * stored, exposed through getters and written as arguments of the JavaScript constructor call.
 */
package com.fentanix.eforms.core.templatemodel.formatters;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.api.ValueType;
import com.fentanix.eforms.core.datamodel.Canonicalizer;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.js.JSWriter;

public class SignatureFormatter extends Formatter {
    /**
     * The default turns showDate on and leaves the service fields and signedCells null.
     */
    public SignatureFormatter() {
        this(null, null, true, false, null);
    }

    public SignatureFormatter(String serviceID, String serviceName, boolean showDate, boolean signAttachments, String[] signedCells) {
        super(FormatType.Signature, ValueType.Signature);
        this.serviceID = assertDefault(serviceID, null);
        this.serviceName = assertDefault(serviceName, null);
        this.showDate = showDate;
        this.signAttachments = signAttachments;
        // The caller's array itself is kept, and getSignedCells returns that same array, so
        // changes made through either reference are shared.
        this.signedCells = signedCells;
    }

    public String getServiceID() {
        return this.serviceID;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public boolean isShowDate() {
        return this.showDate;
    }

    public boolean isSignAttachments() {
        return this.signAttachments;
    }

    public String[] getSignedCells() {
        return this.signedCells;
    }

    /**
     * The arguments follow the constructor's parameter order, with signedCells written last as a
     * single value.
     */
    public String toJavaScript() {
        com.fentanix.eforms.core.utilities.StringBuilder sb = new com.fentanix.eforms.core.utilities.StringBuilder();
        sb.append("new $.$SignatureFmt(");
        sb.append(JSWriter.toJavaScript(this.serviceID) + ",");
        sb.append(JSWriter.toJavaScript(this.serviceName) + ",");
        sb.append(JSWriter.toJavaScript(this.showDate) + ",");
        sb.append(JSWriter.toJavaScript(this.signAttachments) + ",");
        sb.append(JSWriter.toJavaScript(this.signedCells));
        sb.append(")");
        return sb.toString();
    }

    public ValueImpl format(ValueImpl value) {
        if (value.isNull())
            return value;
        return new ValueImpl(Canonicalizer.toString(value.asSignature()));
    }

    /**
     * Signatures pass through unchanged. Anything other than null, a signature or a string raises
     * InvalidCast.
     */
    public ValueImpl parse(ValueImpl value) {
        if (value.isNull() || value.isSignature())
            return value;
        if (value.isString()) {
            return ValueImpl.parseCanonicalSignature(value.asString());
        }
        throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getSignatureCastErrorMessage());
    }

    private String serviceID;

    private String serviceName;

    private boolean showDate;

    private boolean signAttachments;

    private String[] signedCells;
}

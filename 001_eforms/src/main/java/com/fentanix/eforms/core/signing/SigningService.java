package com.fentanix.eforms.core.signing;

import com.fentanix.eforms.core.datamodel.CellImpl;
import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.templatemodel.formatters.SignatureFormatter;

/**
 * Abstract base class for signing services.
 */
public abstract class SigningService {
    /**
     * Returns a signing service instance for the iSign service.
     */
    public static ISignSigningService getISignInstance() {
        // The instance is created lazily on first use. The second check inside the lock stops
        // racing threads from each creating an instance.
        if (iSign == null) {
            synchronized (iSignPadlock) {
                if (iSign == null) {
                    iSign = new ISignSigningService();
                }
            }
        }
        return iSign;
    }
    
    /**
     * Returns a signing service instance for the iSign ink service.
     */
    public static ISignInkSigningService getISignInkInstance() {
        if (iSignInk == null) {
            synchronized (iSignInkPadlock) {
                if (iSignInk == null) {
                    iSignInk = new ISignInkSigningService();
                }
            }
        }
        return iSignInk;
    }
    
    /**
     * Returns a signing service instance for the CAPI service.
     */
    public static CapiSigningService getCapiInstance() {
        if (capi == null) {
            synchronized (capiPadlock) {
                if (capi == null) {
                    capi = new CapiSigningService();
                }
            }
        }
        return capi;
    }


    public SigningService(String serviceType, String serviceName) {
        m_serviceType = serviceType;
        m_serviceName = serviceName;
    }

    /** The type of signing service. */
    public String getServiceType() { return m_serviceType; }
    private String m_serviceType;

    /** The name of the signing service. */
    public String getServiceName() { return m_serviceName; }
    private String m_serviceName;


    /**
     * Gets a string of form data to be digested.
     *
     * @param signatureCell The cell that specifies the form data that will be signed.
     * @param row The row being signed. A column cell digests all its values whatever the row.
     */
    public String getFormDataToDigest(CellImpl signatureCell, int row) {
        com.fentanix.eforms.core.utilities.StringBuilder sb = new com.fentanix.eforms.core.utilities.StringBuilder();
        // This empty element always comes first. Any change to this prefix changes every digest
        // computed from the result.
        sb.append("<templateAuthorization></templateAuthorization>"); //$NON-NLS-1$

        FormImpl form = (FormImpl)signatureCell.getForm();
        SignatureFormatter aFormatter = (SignatureFormatter)signatureCell.getTemplateCell().getFormatter();
        String[] signedCells = aFormatter.getSignedCells();

        // Cells are appended in the order getSignedCells returns them. Reordering them changes the
        // digest.
        for (int j = 0; j < signedCells.length; j++) {
            String cellName = signedCells[j];
            String xmlTag = ((CellImpl)form.getCells().find(cellName)).getMappedName();
            // The signature cell is skipped even if it is listed, so its own value is never part
            // of the data it signs.
            if (!cellName.equals(signatureCell.getName())) {
                // insert XML for value
                CellImpl cell = (CellImpl)form.getCells().get(cellName);
                // A column cell gives one element per value, all with the same tag. For example,
                // three values a, b and c give <t>a</t><t>b</t><t>c</t>.
                if (cell.isColumn()) {
                    ValueImpl[] values = cell.getValues();
                    for (int i = 0; i < values.length; i++) {
                        appendSignedCell(sb, xmlTag, values[i]);
                    }
                }
                else {
                    ValueImpl value = cell.getValue();
                    appendSignedCell(sb, xmlTag, value);
                }
            }
        }

        return sb.toString();
    }

    private void appendSignedCell(com.fentanix.eforms.core.utilities.StringBuilder sb, String xmlTag, ValueImpl value) {
        sb.append("<" + xmlTag + ">"); //$NON-NLS-1$ //$NON-NLS-2$
        // The canonical string form of the value is used, not a formatted display value.
        String canonicalValue = value.asCanonicalString();
        sb.append(canonicalValue);
        sb.append("</" + xmlTag + ">"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static volatile ISignSigningService iSign = null;
    private static volatile ISignInkSigningService iSignInk = null;
    private static volatile CapiSigningService capi = null;

    /**
     * Each service has its own lock, so creating one instance never blocks creation of another.
     */
    private static final Object iSignPadlock = new Object();
    private static final Object iSignInkPadlock = new Object();
    private static final Object capiPadlock = new Object();
}

/*
 * Signs and verifies form cells with I-Sign data. Signing parses the signer from the supplied
 * bytes, hashes those bytes with MD5 followed by the cell's form data, and wraps the signature
 * text and the Base64 digest into an ISignQuadra envelope stored in a new signature detail.
 * Verification cuts the user bytes back out of the stored envelope, recomputes the digest over the
 * current form data and compares it with the stored Hash. The protected parseUserInformation,
 * parseRawSignature and createRawSignature let a subclass handle a different signature layout, and
 * the two inner classes carry their results.
 */
package com.fentanix.eforms.core.signing;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.SignatureState;
import com.fentanix.eforms.core.datamodel.CellImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.datamodel.details.SignatureDetailImpl;
import com.fentanix.eforms.core.datamodel.details.SignedElement;
import com.fentanix.eforms.core.datamodel.details.SignedElementCollection;
import com.fentanix.eforms.core.datamodel.details.SignedElementType;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.templatemodel.TemplateImpl;
import com.fentanix.eforms.core.templatemodel.formatters.SignatureFormatter;
import com.fentanix.eforms.core.utilities.ConversionUtils;
import com.fentanix.eforms.core.utilities.DotNetStringFormat;
import com.fentanix.eforms.core.xml.CachedDocumentBuilder;
import com.fentanix.eforms.core.xml.NodeWrapper;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;

/**
 * Encapsulates the business functionality for signing forms using the I-Sign service.
 */
public class ISignSigningService extends SigningService
{
	/**
	 * Registers under service type SGP8. Subclasses use the two-argument constructor to supply
	 * their own type and display name.
	 */
	ISignSigningService()
	{
		this("SGP8", "I-Sign (P8)");
	}
	
	ISignSigningService(String serviceType, String serviceName)
	{
		super(serviceType, serviceName);
	}
	
	/**
	 * Sign the cell value with the user name supplied.
	 *
	 * @param targetCell The cell to sign.
	 * @param row When the cell is a column, indicates which row of the column to sign.
	 * @param signatureData The signature data to use while signing.
	 *
	 * @return The updated cell value.
	 */
	public ValueImpl sign(CellImpl targetCell, int row, byte[] signatureData)
	{
		// Signs without an image or comments, so both reach the signature detail as null.
		return sign(targetCell, row, signatureData, null, null);
	}

	/**
	 * The steps depend on each other in order: the digest covers the user bytes produced by
	 * parsing, and createRawSignature embeds that digest in what is stored.
	 */
	public ValueImpl sign(CellImpl targetCell, int row, byte[] signatureData, byte[] signatureImage, String signatureComments)
	{
		// Parse the signer information from the raw signature data
		UserDetail userDetail = parseUserInformation(signatureData);

		// Creates a corresponding hash, get digest data, generate a hash value, and then create a signature buffer
		byte[] userInformationForHash = userDetail.getUserBytesToDigest();
		byte[] formDataToDigest = getFormBytesToDigest(targetCell, row);
		// User bytes are hashed before form bytes, and getSignatureVerification uses the same
		// order. Swapping them on either side would make every stored signature compare as
		// Invalid.
		byte[] digestData       = digestData(userInformationForHash, formDataToDigest, "MD5");
		byte[] rawSignature     = createRawSignature(userDetail, signatureData, digestData);

		// Creates the cell value with signature detail
		SignatureDetailImpl signature = createSignatureDetail(targetCell, userDetail, signatureImage, signatureComments, rawSignature);
		return new ValueImpl(signature);
	}

	/**
	 * Runs the full verification, then writes the resulting state, signer common name and signing
	 * time back into the signature detail held by the cell, or by the given row of a column. The
	 * cell therefore shows the outcome of the latest check.
	 */
	public SignatureState verify(CellImpl targetCell, int row)
	{
		// Gets the signature verification whether the signature is valid or not
		SignatureVerification signatureVerification = getSignatureVerification(targetCell, row);

		// Updates the cell with validation state and signer information
		SignatureDetailImpl signature = (targetCell.isColumn() ? targetCell.getValue(row) : targetCell.getValue()).asSignature();
		signature.setState(signatureVerification.getState());
		signature.setSignerName(signatureVerification.getSigner().getCommonName());
		signature.setSigningTime(signatureVerification.getSigner().getSigningTime());

		return signatureVerification.getState();
	}

	public SignatureVerification getSignatureVerification(CellImpl targetCell, int row)
	{
		// Validates the arguments
		if (row < 0 || (row > 0 && !targetCell.isColumn()))
		{
			// Row 0 is accepted for any cell, but a positive row only for column cells. For
			// example, any negative row, or row 2 on a single cell, fails here.
			throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("ISignSigningService.getSignatureVerification.invalidRow", "The \"row\" argument is invalid"));
		}

		// Parse the signature image
		byte[] rawSignature = (targetCell.isColumn() ? targetCell.getValue(row) : targetCell.getValue()).asSignature().getRawSignature();
		// The signer and the user bytes hashed at signing time are both recovered from the stored
		// envelope, so nothing else has to be kept alongside it.
		RawSignatureDetail rawSignatureDetail = parseRawSignature(rawSignature);

		// Creates a corresponding hash, get digest data, generate a hash value
		byte[] userInformationForHash = rawSignatureDetail.getUserBytesToDigest();
		byte[] formDataToDigest       = getFormBytesToDigest(targetCell, row);
		byte[] digestData             = digestData(userInformationForHash, formDataToDigest, "MD5");

		// Returns the result
		SignatureState validationState = compareDigests(digestData, rawSignatureDetail.getDigest());
		return new SignatureVerification(validationState, rawSignatureDetail.getSigner());
	}

	/**
	 * The whole payload serves both as the XML parsed for the signer and as the bytes hashed, so
	 * any change to it alters the digest. Malformed XML or a missing signer name reaches the
	 * caller as a ChainedException wrapping the cause.
	 */
	protected UserDetail parseUserInformation(byte[] signatureData)
	{
		try
		{
			// Creates a new document with root node, parse signer info and set it to the signature detail
			Document document = CachedDocumentBuilder.getBuilderInstance().parse(new ByteArrayInputStream(signatureData));
			SignerImpl signer = parseSigner(new NodeWrapper(document.getDocumentElement()));
			
			// Create user information to hash
			return new UserDetail(signer, signatureData);
		}
		catch (Exception exception)
		{
			throw new FormException(FormExceptionType.ChainedException, UserContext.getString("ISignSigningService.parseUserInformation.internalError", "Unable to process the I-Sign data because of an internal error."), exception);
		}
	}

	protected RawSignatureDetail parseRawSignature(byte[] signatureData)
	{
		// Scans the image to determine the embedded certificate block
		try
		{
			String signatureText = new String(signatureData, "UTF-8");
			
			// Seeks to the user information
			int startUserInfoIndex = "<ISignQuadra>".length();
	
			// Retrieve the interweaved hex value from the signature data
			int endIndex = signatureText.lastIndexOf("<Hash");
			// Character indexes on the decoded text start after the 13-character opening tag and
			// stop at the last <Hash. A <Hash inside the embedded signer XML therefore cannot cut
			// the span short, and the span is the text createRawSignature inserted as {0}.
			int lengthOfUserInfo = endIndex - (startUserInfoIndex);
			// Re-encoding as UTF-8 reproduces the signing-time bytes only when the original
			// signature data was valid UTF-8, because createRawSignature also decoded it as UTF-8.
			byte[] rawSignatureBuffer = signatureText.substring(startUserInfoIndex, startUserInfoIndex + lengthOfUserInfo).getBytes("UTF-8");

			// Loads the XML from our retrieved certificate block
			Document document = CachedDocumentBuilder.getBuilderInstance().parse(new ByteArrayInputStream(signatureData));

			// Gets the node where the signature data resides
			NodeWrapper rootNode = new NodeWrapper(document.getDocumentElement());
			
			// Parse the user info from the raw signature data
			SignerImpl signer = parseSigner(rootNode.getChildByXPath("userInfo"));
			
			// Gets the stored digest value from the signature, and convert the Base64-encoded data to a byte array
			byte[] digest = ConversionUtils.base64DecodeString(rootNode.getStringValue("Hash"));
			// The signer is read from a userInfo child of the envelope root, which matches the
			// payload parsed at signing only if that payload's root element is userInfo. The Hash
			// text is Base64-decoded back to the stored digest.
			return new RawSignatureDetail(signer, rawSignatureBuffer, digest);
		}
		catch (Throwable exception)
		{
			// Throwable is caught, so malformed envelopes also arrive as one ChainedException. For
			// example, a missing <Hash gives endIndex -1 and a negative length, which makes
			// substring throw.
			throw new FormException(FormExceptionType.ChainedException, UserContext.getString("ISignSigningService.parseRawSignature.internalError", "Unable to process the I-Sign data because of an internal error."), exception);
		}
	}

	private SignerImpl parseSigner(NodeWrapper userInfo)
	{
		try
		{
			// Parses all signer attributes
			SignerImpl signer = new SignerImpl();
			NodeWrapper signerNode = userInfo.getChildByXPath("signer");

			// A missing signer element sets no attributes, so the common-name check below then
			// fails.
			if (!signerNode.isEmpty())
			{
				NodeWrapper[] signerAttrs = signerNode.getChildren();
				for (int ii = 0; ii < signerAttrs.length; ii++)
				{
					signer.setSignerAttribute(signerAttrs[ii].getStringValue("@name"), signerAttrs[ii].getStringValue("@value"));
				}
			}
	
			// Parses all issuer attributes
			NodeWrapper issuerNode = userInfo.getChildByXPath("issuer");
			if (!issuerNode.isEmpty())
			{
				NodeWrapper[] issuerAttrs = issuerNode.getChildren();
				for (int ii = 0; ii < issuerAttrs.length; ii++)
				{
					signer.setIssuerAttribute(issuerAttrs[ii].getStringValue("@name"), issuerAttrs[ii].getStringValue("@value"));
				}
			}
	
			// Parses the signing time attribute if one exists
			NodeWrapper signingTimeNode = userInfo.getChildByXPath("signingTime");
			if (!signingTimeNode.isEmpty())
			{
				try
				{
					signer.setSigningTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz", Locale.US).parse(signingTimeNode.getStringValue()));
				}
				catch (Exception e)
				{
					// If the zone form is rejected, the value is retried with colons removed from
					// its zone part, so +10:00 becomes +1000. A failure of the retry lands in the
					// ParseException catch as an InternalError.
					signer.setSigningTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz", Locale.US).parse(cleanTimeZone(signingTimeNode.getStringValue())));
				}
			}
	
			// Parses the validity start time attribute if one exists
			NodeWrapper validStartNode = userInfo.getChildByXPath("validStart");
			if (!validStartNode.isEmpty())
			{
				// Unlike signingTime, the validity times get no retry with a cleaned zone.
				signer.setValidStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz", Locale.US).parse(validStartNode.getStringValue()));
			}
			
			// Parses the validity end time attribute if one exists
			NodeWrapper validEndNode = userInfo.getChildByXPath("validEnd");
			if (!validEndNode.isEmpty())
			{
				signer.setValidEndTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz", Locale.US).parse(validEndNode.getStringValue()));
			}
	
			// Ensure a signer name exists
			if (signer.getCommonName() == null || signer.getCommonName().length() == 0)
			{
				// This is not a ParseException, so it passes the catch below unchanged, and
				// parseUserInformation or parseRawSignature then wrap it.
				throw new FormException(FormExceptionType.SigningError, UserContext.getString("ISignSigningService.createSignatureDetail.signerNameMissing", "An I-Sign (P8) signature requires a signer name."));
			}
			
			return signer;
		}
		catch (ParseException exception)
		{
			throw new FormException(FormExceptionType.InternalError, UserContext.getString("ISignSigningService.parseSigner.internalError", "Unable to process the I-Sign data because of an internal error."), exception);
		}
	}

	/**
	 * Expects at least three space-separated parts: date, time and zone. The first two are kept as
	 * they are, every colon is dropped from the third, and any parts after it are discarded.
	 */
	private String cleanTimeZone(String rawString)
	   {
		 String[] rawStringParts = rawString.split(" ");
		 StringBuffer buf = new StringBuffer();
		 buf.append(rawStringParts[0]);
		 buf.append(" ");
		 buf.append(rawStringParts[1]);
		 buf.append(" ");
		 buf.append(rawStringParts[2].replaceAll(":", ""));
		 return buf.toString();
	   }    
	
	protected byte[] createRawSignature(UserDetail userDetail, byte[] signatureData, byte[] digestData)
	{	
		try
		{
			String signatureText = new String(signatureData, "UTF-8");
			String base64EncodedHashValue = ConversionUtils.base64Encode(digestData);
			// Builds the envelope that parseRawSignature later splits. The signature text goes as
			// {0} right after the opening tag, then a Base64 Hash element whose start marks the
			// end of the hashed span.
			return DotNetStringFormat.format("<ISignQuadra>{0}<Hash encoding=\"base64\">{1}</Hash></ISignQuadra>", signatureText, base64EncodedHashValue).getBytes("UTF-8");
		}
		catch (Exception exception)
		{
			throw new FormException(FormExceptionType.InternalError, UserContext.getString("ISignSigningService.createRawSignature.internalError", "Unable to process the I-Sign data because of an internal error."), exception);
		}
	}

	private byte[] getFormBytesToDigest(CellImpl targetCell, int row)
	{
		try
		{
			// Signing and verification both go through this UTF-8 conversion, so the hashed form
			// bytes agree whenever getFormDataToDigest returns the same text.
			return getFormDataToDigest(targetCell, row).getBytes("UTF-8");
		}
		catch (Exception exception)
		{
			throw new FormException(FormExceptionType.ChainedException, UserContext.getString("ISignSigningService.getFormBytesToDigest.internalError", "Unable to process the I-Sign data because of an internal error."), exception);
		}
	}

	private byte[] digestData(byte[] userInformationForHash, byte[] formDataToDigest, String algorithm)
	{
		try
		{
			MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
			messageDigest.update(userInformationForHash);
			messageDigest.update(formDataToDigest);
			// MD5 produces a 16-byte digest, which is what createRawSignature stores and
			// compareDigests checks.
			return messageDigest.digest();
		}
		catch (NoSuchAlgorithmException exception)
		{
			throw new FormException(FormExceptionType.ChainedException, UserContext.getString("ISignSigningService.digestData.internalError", "Unable to process the I-Sign data because of an internal error."), exception);
		}
	}

	private SignatureState compareDigests(byte[] digestData, byte[] hashValue)
	{
		// Different lengths are Invalid at once, for example a 16-byte computed MD5 against a
		// stored Hash decoding to 20 bytes. This check also keeps the loop within both arrays.
		if (digestData.length != hashValue.length)
			return SignatureState.Invalid;

		for (int i = 0; i < digestData.length; i++)
		{
			if (digestData[i] != hashValue[i]) 
				return SignatureState.Invalid;
		}
		return SignatureState.Valid;
	}
	
	/**
	 * A new signature detail from this method starts as Valid, with spec version 2.00, signature
	 * format 4.00 and no previous signature. The template ID and revision record which template
	 * the form used.
	 */
	private SignatureDetailImpl createSignatureDetail(CellImpl targetCell, UserDetail userDetail, byte[] signatureImage, String signatureComments, byte[] rawSignature)
	{
		// Creates the signature detail object
		TemplateImpl template = (TemplateImpl)targetCell.getForm().getTemplate();
		String specVersion         = "2.00";
		SignatureState state       = SignatureState.Valid;
		String signerName          = userDetail.getSigner().getCommonName();
		Date signingTime           = userDetail.getSigner().getSigningTime();
		String signingServiceName  = getServiceName();
		String signingServiceType  = getServiceType();
		String templateID          = template.getTemplateID();
		String templateRevision    = template.getRevision();
		SignatureDetailImpl previousSignature = null;
		String signatureFormat     = "4.00";
		SignedElementCollection signedElements = getSignedElements(targetCell);
		return new SignatureDetailImpl(specVersion, state, signerName, signingTime, signingServiceName, signingServiceType, signatureImage, signatureComments, templateID, templateRevision, previousSignature, signatureFormat, signedElements, rawSignature);
	}

	private SignedElementCollection getSignedElements(CellImpl targetCell)
	{
		// The cell's template formatter must be a SignatureFormatter or this cast fails. Each cell
		// name it lists becomes one Cell-type signed element, kept in its order.
		SignatureFormatter formatter = (SignatureFormatter)targetCell.getTemplateCell().getFormatter();
		SignedElementCollection signedElements = new SignedElementCollection();
		String[] formatterSignedCells = formatter.getSignedCells();
		for (int i = 0; i < formatterSignedCells.length; i++)
			signedElements.add(new SignedElement(SignedElementType.Cell, formatterSignedCells[i]));
		return signedElements;
	}
	
	/**
	 * Pairs the parsed signer with the bytes hashed ahead of the form data.
	 */
	protected class UserDetail
	{
		public UserDetail(SignerImpl signer, byte[] userBytesToDigest)
		{
			this.signer = signer;
			this.userBytesToDigest = userBytesToDigest;
		}
		
		public SignerImpl getSigner()
		{
			return signer;
		}
		
		public byte[] getUserBytesToDigest()
		{
			return userBytesToDigest;
		}
		
		private SignerImpl signer;
		private byte[] userBytesToDigest;
	}
	
	/**
	 * Adds the digest read from a stored signature so it can be compared with a freshly computed
	 * one.
	 */
	protected class RawSignatureDetail
	{
		public RawSignatureDetail(SignerImpl signer, byte[] userBytesToDigest, byte[] digest)
		{
			this.signer = signer;
			this.userBytesToDigest = userBytesToDigest;
			this.digest = digest;
		}
		
		public SignerImpl getSigner()
		{
			return signer;
		}
		
		public byte[] getUserBytesToDigest()
		{
			return userBytesToDigest;
		}
		
		public byte[] getDigest()
		{
			return digest;
		}
		
		private SignerImpl signer;
		private byte[] userBytesToDigest;
		private byte[] digest;
	}
}

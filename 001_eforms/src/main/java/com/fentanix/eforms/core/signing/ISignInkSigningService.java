package com.fentanix.eforms.core.signing;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.TimeZone;

/**
 * Encapsulates the business functionality for signing forms using the I-Sign Ink service.
 */
public class ISignInkSigningService extends ISignSigningService
{
	ISignInkSigningService()
	{
		super("IInk", "I-Sign (Ink)");
	}

	protected UserDetail parseUserInformation(byte[] signatureData)
	{
		// Parses the version number (2 bytes) - only support version 3
		int position = 0;
		int version  = parseUnsignedShort(signatureData, position);
		if (version != 3)
		{
			throw new FormException(FormExceptionType.InternalError, UserContext.getString("ISignInkSigningService.parseUserInformation", "Unable to process the I-Sign (Ink) data because its version {0} is not supported.", new Integer(version)));
		}
		
		// Skips over the version (2 bytes), offset (2 bytes), digest (16 bytes) and signing time (4 bytes),
		// and seeks to the user name size field (1 byte)
		position += 24;

		// Skips over to the user name field
		int userNameOffset = position + 1;
		int userNameSize   = parseUnsignedByte(signatureData, position);

		// Skips over the user name field and seeks to the organization size field (1 byte)
		position = userNameOffset + userNameSize;
		int userOrgOffset = position + 1;
		int userOrgSize   = parseUnsignedByte(signatureData, position);

		// Skips over the organization field and seeks to the signature image size (2 bytes) field
		position = userOrgOffset + userOrgSize;
		int signatureImageOffset = position + 2;
		int signatureImageSize   = parseUnsignedShort(signatureData, position);

		// Resets to the beginning of the stream
		position  = 0;

		// Skips over the version (2 bytes)
		position += 2;

		// Parses the offset to the digest image (signature data for digest)
		int rawStreamOffset = 16 + parseUnsignedShort(signatureData, position);

		// Seeks to the length of the digest image (signature data for digest)
		position = rawStreamOffset - 4;
		int rawStreamSize = parseInt(signatureData, position);

		SignerImpl signer = new SignerImpl();

		// Sets the signer properties for user name, organization, and signing time
		String signerName = parseString(signatureData, userNameOffset, userNameSize);
		signer.setCommonName(signerName);

		String signerOrganization = parseString(signatureData, userOrgOffset, userOrgSize);
		signer.setOrganization(signerOrganization);

		// The signing time is located at offset 20
		signer.setSigningTime(parseDate(signatureData, 20));
		
		// Joins the individual segments (image to digest, user name, user organization and signature
		// image) into a byte array to be used for generating the hash values
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(signatureData, rawStreamOffset, rawStreamSize);
		baos.write(signatureData, userNameOffset, userNameSize);
		baos.write(signatureData, userOrgOffset, userOrgSize);
		baos.write(signatureData, signatureImageOffset, signatureImageSize);

		byte[] userBytesToDigest = baos.toByteArray();

		return new UserDetail(signer, userBytesToDigest);
	}

	protected RawSignatureDetail parseRawSignature(byte[] signatureData)
	{
		UserDetail userDetail   = parseUserInformation(signatureData);
		byte[]     digestBuffer = new byte[16];
		System.arraycopy(signatureData, 4, digestBuffer, 0, digestBuffer.length);
		return new RawSignatureDetail(userDetail.getSigner(), userDetail.getUserBytesToDigest(), digestBuffer);
	}

	protected byte[] createRawSignature(UserDetail userDetail, byte[] signatureData, byte[] digestData)
	{
		byte[] rawData = new byte[signatureData.length];
		System.arraycopy(signatureData, 0, rawData, 0, signatureData.length);
		System.arraycopy(digestData, 0, rawData, 4, 16);
		return rawData;
	}

	private int parseUnsignedByte(byte[] startingBinary, int position)
	{
		return (0xFF & startingBinary[position]);
	}

	private int parseUnsignedShort(byte[] startingBinary, int position)
	{
		int integerUnsignedShort = (0xFF & startingBinary[position]) << 8 | (0xFF & startingBinary[position + 1]);
		return (integerUnsignedShort & 0xFFFF);
	}

	private long parseUnsignedInt(byte[] startingBinary, int position)
	{
		long intTmp = (0xFF & startingBinary[position]) << 24 |
					  (0xFF & startingBinary[position + 1]) << 16 |	  
					  (0xFF & startingBinary[position + 2]) << 8 |
					  (0xFF & startingBinary[position + 3]);
		return intTmp & 0xFFFFFFFFL;
	}

	private int parseInt(byte[] startingBinary, int position)
	{
		return (this.parseUnsignedByte(startingBinary, position) << 24) + (this.parseUnsignedByte(startingBinary,
			position + 1) << 16) + (this.parseUnsignedByte(startingBinary, position + 2) << 8) +
			this.parseUnsignedByte(startingBinary, position + 3);
	}
	
	private String parseString(byte[] startingBinary, int position, int stringLength)
	{
		try
		{
			return new String(startingBinary, position, stringLength, "UTF-8");
		}
		catch (Exception exception)
		{
			throw new FormException(FormExceptionType.ChainedException, UserContext.getString("ISignInkSigningService.parseString.internalError", "Unable to process the I-Sign (Ink) data because of an internal error."), exception);
		}
	}

	private Date parseDate(byte[] startingBinary, int position)
	{
		long secondsSince1904      = this.parseUnsignedInt(startingBinary, position);
		long secondsFrom1904To1970 = 2082844800L;
		long millis                = ((secondsSince1904 - secondsFrom1904To1970) * 1000L);
		
		// Adjusts for the current time zone since the date format does not have enough information
		// to derive the time zone info (to allow converting back and forth)
		TimeZone tz = TimeZone.getDefault();
		millis = millis - tz.getOffset(millis);

		// Sets the signing date
		return new Date(millis); 		
	}
}

package com.fentanix.eforms.core.utilities;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.datamodel.details.PictureDetailImpl;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * This class defines a set of utility functions.
 */
public class ImageUtils
{
   /**
    * Generates a thumbnail from a byte array representing a JPG or a GIF.
    *
    * @param filename - the name of the file; the web cache name forces the image to be drawn
    * @param content - the actual image as a JPG or a GIF
    * @param mimetype - the MIME type of the image
    * @param maxWidth - the maximum width of the thumbnail
    * @param maxHeight - the maximum height of the thumbnail
    * @param qualityPercent - the JPEG quality percentage used when encoding the thumbnail.
    * @param backgroundColor The color with which to paint the thumbnail image's background.
    * @return - the thumbnail representation as a JPG
    */
   public static byte[] generateThumbnail( String filename, byte[] content, String mimetype,
         int maxWidth, int maxHeight, int qualityPercent, Color backgroundColor )
   {
      // Create a buffered image of the maximum size and get the graphics context.
      BufferedImage image = new BufferedImage( maxWidth, maxHeight, BufferedImage.TYPE_INT_BGR );
      Graphics2D graphicsContext = image.createGraphics();
      graphicsContext.setRenderingHint(
         RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );

      // Paint the background.
      graphicsContext.setColor( backgroundColor );
      // The image type has no alpha, so this fill is what shows around a scaled image that does
      // not fill the whole box.
      graphicsContext.fillRect( 0, 0, maxWidth, maxHeight );

      // Only JPEG and GIF MIME types, or the web cache filename whatever the MIME type, are drawn
      // as a picture. Everything else gets a text placeholder showing the type and byte count. All
      // matches ignore case.
      boolean draw = "******WebCache******".equalsIgnoreCase( filename ) ||
         "image/jpg".equalsIgnoreCase( mimetype ) ||
         "image/jpeg".equalsIgnoreCase( mimetype ) ||
         "image/pjpeg".equalsIgnoreCase( mimetype ) ||
         "image/gif".equalsIgnoreCase( mimetype );

      if ( draw )
      {
         // Load the image.
         Image thumbnail = Toolkit.getDefaultToolkit().createImage( content );

         // Ensure the entire image is loaded.
         MediaTracker tracker = new MediaTracker( new Container() );
         tracker.addImage( thumbnail, 0 );
         try
         {
            // Toolkit.createImage decodes asynchronously. Without this wait, getWidth and
            // getHeight can still return -1 and the image may be drawn only partly.
            tracker.waitForID( 0 );
         }
         catch ( InterruptedException interruptedException )
         {
            throw new FormException(FormExceptionType.ChainedException, null,
                    interruptedException);
         }

         // Calculate the thumbnail size, fitting the image inside the maximum size without enlarging it.
         int width = thumbnail.getWidth( null );
         int height = thumbnail.getHeight( null );
         double wScale = 1.0 * maxWidth / width;
         double hScale = 1.0 * maxHeight / height;
         // Capping the scale at 1.0 means small images keep their size and are only centered. For
         // a 400x200 image in a 100x100 box, wScale is 0.25 and hScale 0.5, so scale is 0.25 and
         // the image is drawn 100x50 at offset (0, 25).
         double scale = Math.min( Math.min( wScale, hScale ), 1.0 );
         int scaledWidth = (int)( width * scale );
         int scaledHeight = (int)( height * scale );

         // Draw the scaled instance.
         graphicsContext.drawImage(
            thumbnail, ( maxWidth - scaledWidth ) / 2, ( maxHeight - scaledHeight ) / 2,
            scaledWidth, scaledHeight, null );
      }
      else
      {
         // Cannot thumbnail.  Just write the mime type and content size.

         // Draw the mime type and size.
         graphicsContext.setColor( Color.darkGray );
         graphicsContext.setFont( new Font( "Arial", Font.PLAIN, 9 ) );
         graphicsContext.drawString( mimetype, 4, 12 );
         // A null content array is reported as 0 bytes.
         graphicsContext.drawString( Integer.toString( content != null ? content.length : 0 ) + " bytes", 4, 24 );
      }

      // Encode the thumbnail image as a JPG.
      ByteArrayOutputStream thumb = encodeToJPEG( image, qualityPercent, graphicsContext );
      return thumb.toByteArray();
   }

   /**
    * Generates a signature image from a byte array representing a JPG.
    *
    * @param content - the actual image as a JPG
    * @param width - the width of the signature image
    * @param height - the height of the signature image
    * @param qualityPercent - the JPEG quality percentage used when encoding the signature image.
    * @param backgroundColor The color with which to paint the signature image's background.
    * @return - the signature representation as a JPG
    */
   public static byte[] generateSignature( byte[] content, int width, int height,
         int qualityPercent, Color backgroundColor )
   {
      // Load the image.
      Image thumbnail = Toolkit.getDefaultToolkit().createImage( content );

      // Ensure the entire image is loaded.
      MediaTracker tracker = new MediaTracker( new Container() );
      tracker.addImage( thumbnail, 0 );
      try
      {
         tracker.waitForID( 0 );
      }
      catch ( InterruptedException interruptedException )
      {
         throw new FormException(FormExceptionType.ChainedException, null, interruptedException);
      }

      // Get the original image size and calculate the working size.
      // The signature is drawn at a larger resolution so it's smooth
      // after blurring, then scaled down to the desired size.
      int actualWidth = thumbnail.getWidth( null );
      int actualHeight = thumbnail.getHeight( null );
      double wScale = 1.0 * width / actualWidth;
      double hScale = 1.0 * height / actualHeight;
      double scale = Math.min( Math.min( wScale, hScale ), 1.0 );
      // The working size is the target size divided by the fit scale, so the source fits inside it
      // at full resolution. For a 300x100 source and a 150x100 target, wScale is 0.5 and hScale
      // 1.0, so scale is 0.5. The working size is then 300x200, with the source drawn at (0, 50).
      // A source already within the target gives scale 1.0 and a working size equal to the target.
      int maxWidth = (int)( width / scale );
      int maxHeight = (int)( height / scale );

      // Create a buffered image of the maximum size and get the graphics context.
      BufferedImage image = new BufferedImage( maxWidth, maxHeight, BufferedImage.TYPE_INT_BGR );
      Graphics2D graphicsContext = (Graphics2D)image.getGraphics();

      // Paint the background.
      graphicsContext.setColor( backgroundColor );
      graphicsContext.fillRect( 0, 0, maxWidth, maxHeight );

      // Draw the image centered at its actual size.
      graphicsContext.drawImage( thumbnail, ( maxWidth - actualWidth ) / 2, ( maxHeight - actualHeight ) / 2,
            actualWidth, actualHeight, backgroundColor, null );

      // Blur the image to further smooth out the signature, using a uniform 5x5 kernel.
      AffineTransform oldTransform = graphicsContext.getTransform();
      // Each of the 25 weights is 1/25, so the kernel averages a 5x5 neighbourhood. The weights
      // sum to 1, which keeps overall brightness unchanged.
      float kernelValue = 1 / 25f;
      float[] smoothingKernel = new float[25];
      for ( int i = 0; i < smoothingKernel.length; i++ )
         smoothingKernel[i] = kernelValue;
      Kernel kernel = new Kernel( 5, 5, smoothingKernel );

      // Create a convolution op that leaves the edge pixels unchanged.
      RenderingHints renderHints = new RenderingHints( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
      renderHints.put( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );
      // EDGE_NO_OP copies the outer two-pixel border unblurred, because the 5x5 kernel cannot be
      // centered there.
      ConvolveOp op = new ConvolveOp( kernel, ConvolveOp.EDGE_NO_OP, renderHints );

      // Create a blank image based on the source to blur into.
      BufferedImage blur = op.createCompatibleDestImage( image, image.getColorModel() );
      // The filter writes into a separate destination image, because ConvolveOp rejects a source
      // and destination that are the same image.
      blur = op.filter( image, blur );

      // Draw the blurred version back onto the working image.
      graphicsContext.drawImage( blur, oldTransform, null );

      // Create another image and draw the blurred image at the expected signature size.
      BufferedImage resized = new BufferedImage( width, height, BufferedImage.TYPE_INT_BGR );
      Graphics2D resizedGraphicsContext = (Graphics2D)resized.getGraphics();
      resizedGraphicsContext.drawImage( blur, 0, 0, width, height, null );
      resizedGraphicsContext.dispose();

      // Encode the thumbnail image as a JPG.
      ByteArrayOutputStream thumb = encodeToJPEG( resized, qualityPercent, graphicsContext );
      return thumb.toByteArray();
   }

   /**
    * Generates a blank image of the requested attributes.
    *
    * @param width - the width of the image.
    * @param height - the height of the image.
    * @param qualityPercent - the JPEG quality percentage used when encoding the image.
    * @param backgroundColor The color with which to paint the thumbnail image's background.
    * @return - the thumbnail representation as a JPG.
    */
   public static byte[] generateBlankImage( int width, int height, int qualityPercent, Color backgroundColor )
   {
      // Create a buffered image of the maximum size and get the graphics context.
      BufferedImage image = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
      Graphics2D graphicsContext = image.createGraphics();
      graphicsContext.setRenderingHint(
         RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );

      // Paint the background.
      graphicsContext.setColor( backgroundColor );
      graphicsContext.fillRect( 0, 0, width, height );

      // Encode the thumbnail image as a JPG.
      ByteArrayOutputStream thumb = encodeToJPEG( image, qualityPercent, graphicsContext );
      return thumb.toByteArray();
   }

   /**
    * Uses the com.sun.image.codec classes to encode the buffered image as a JPEG.
    *
    * @param image The buffered image.
    * @param qualityPercent The JPEG quality as a percentage, clamped to 0..200.
    * @param graphicsContext The image's graphics context.
    * @return ByteStream representation of the JPEG data.
    */
   private static ByteArrayOutputStream encodeToJPEG( BufferedImage image, int qualityPercent,
      Graphics2D graphicsContext )
   {
      ByteArrayOutputStream thumb = new ByteArrayOutputStream();
      // JPEG data goes through a buffer. Closing out below flushes it into thumb before the caller
      // reads the bytes, so out must be closed before thumb. Closing a ByteArrayOutputStream
      // leaves its bytes readable.
      BufferedOutputStream out = new BufferedOutputStream( thumb );
      JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder( out );
      JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam( image );
      // Quality is clamped to 0..200 and divided by 100, so 75 gives 0.75 and 250 gives 2.0. The
      // false argument leaves baseline-only encoding unforced.
      param.setQuality( Math.max( 0, Math.min( qualityPercent, 200 ) ) / 100f, false );
      encoder.setJPEGEncodeParam( param );
      try
      {
         encoder.encode( image );
      }
      catch ( Exception e )
      {
         // Any encoding failure, checked or unchecked, is rethrown wrapped in a FormException.
         throw new FormException(FormExceptionType.ChainedException, null, e);
      }
      finally
      {
         IOUtils.closeAllStreams( new Object[] { out, thumb } );
         // The graphics context passed in is disposed here whether or not encoding succeeds.
         // Callers must not draw with it after this call.
         graphicsContext.dispose();
      }
      return thumb;
   }

   /**
    * Finds the native format for the byte[] representing the picture data, and
    * returns a value with the correct format and the native byte[]. If
    * the byte[] is in an unknown format or is not an image, returns an empty value.
    */
   public static ValueImpl pictureValueFromBytes( byte[] bytes )
   {
      String PICT = "PICT";
      String WMF = "META";
      String EMF = "ENMF";
      byte[] data = null;
      String type = null;
      // A four-character ASCII tag marks PICT, WMF and EMF data. The tag is stripped and the
      // remaining bytes are kept as the picture. Input shorter than four bytes goes straight to
      // ImageIO probing.
      if ( bytes.length >= 4 )
      {
         try
         {
            String magicPrefix = new String( bytes, 0, 4, "ASCII" );
            if ( PICT.equals( magicPrefix ) )
            {
               type = "image/pict";
            }
            else if ( WMF.equals( magicPrefix ) )
            {
               type = "WMF";
            }
            else if ( EMF.equals( magicPrefix ) )
            {
               type = "EMF";
            }
            if ( type != null )
            {
               data = new byte[ bytes.length - 4 ];
               System.arraycopy( bytes, 4, data, 0, bytes.length - 4 );
            }
         }
         catch ( Throwable th )
         {
            /* Ignore errors */
         }
      }
      // Untagged data is probed by ImageIO. The first matching reader gives the type as image/
      // followed by its format name, and the bytes are kept whole.
      if ( data == null || type == null )
      {
         ImageInputStream stream = null;
         try
         {
            stream = ImageIO.createImageInputStream( new ByteArrayInputStream( bytes ) );
            Iterator<ImageReader> readers = ImageIO.getImageReaders( stream );
            if ( readers.hasNext() )
            {
               ImageReader reader = readers.next();
               type = "image/" + reader.getFormatName();
               data = bytes;
            }
         }
         catch ( Exception e )
         {
            /* ignore */
         }
         finally
         {
            if ( stream != null )
            {
               try
               {
                  stream.close();
               }
               catch ( Exception e )
               {
                  /* ignore */
               }
            }
         }
      }
      // An empty value is returned when neither the tag check nor ImageIO recognises the data.
      // Errors along the way are swallowed rather than thrown.
      if ( data != null && type != null )
      {
         return new ValueImpl( new PictureDetailImpl( data, type ) );
      }
      else
      {
         return new ValueImpl();
      }
   }
}

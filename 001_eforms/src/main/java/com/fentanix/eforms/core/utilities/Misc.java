package com.fentanix.eforms.core.utilities;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * This class defines a set of misc formatting utility functions.
 */
public class Misc
{

   /**
    * Ensures a filename ends with the extension matching its MIME type.
    * @param filename - the filename to add the extension to
    * @param mimetype - the MIME type that selects the extension
    * @return The filename with the extension appended if it was missing.
    */
   public static String getFilename( String filename, String mimetype )
   {
      // Set the file extension.
      if ( ( filename == null ) || ( filename.length() == 0 ) )
         filename = UserContext.getString( "Misc.getFilename.untitled", "Untitled" );
      String extension = null;
      if ( "image/gif".equalsIgnoreCase( mimetype ) )
         extension = ".gif";
      else if ( "image/jpeg".equalsIgnoreCase( mimetype ) ||
                "image/pjpeg".equalsIgnoreCase( mimetype ) ||
                "image/jpg".equalsIgnoreCase( mimetype ) )
         extension = ".jpg";
      else if ( "image/tiff".equalsIgnoreCase( mimetype ) )
         extension = ".tiff";
      else if ( "image/png".equalsIgnoreCase( mimetype ) )
         extension = ".png";
      else if ( "image/bmp".equalsIgnoreCase( mimetype ) )
         extension = ".bmp";
      else if ( "application/pdf".equalsIgnoreCase( mimetype ) )
         extension = ".pdf";
      // The extension is appended unless the name already ends with it, compared without case:
      // photo becomes photo.jpg, while photo.JPG stays as is. A name no longer than the extension
      // always gets it, so .gif becomes .gif.gif. MIME types with no entry leave the name
      // unchanged.
      if ( extension != null )
         if ( ( filename.length() <= extension.length() ) ||
             ( filename.substring( filename.length() - extension.length() ).equalsIgnoreCase( extension ) == false ) )
            filename = filename + extension;
      return filename;
   }


   // Attributes
   private static final String hexChars = "0123456789ABCDEF";

   /**
    * Converts a CSS format HTML color to a RGB color.
    * @param color - a color in HTML format
    * @return a RGB color or white if the color is null or empty
    */
   public static Color parseHTMLColor( String color )
   {
      // White is returned for null, or for input that is empty once every '#' is removed and
      // spaces are trimmed.
      Color theColor = Color.white;
      if ( color == null )
         return theColor;

      // Ditch the hash, if any.
      color = StringUtils.removeCharacter( color, '#' ).trim();
      if ( ( color == null ) || ( color.length() == 0 ) )
         return theColor;

      // Parse the color.
      int red = 0, green = 0, blue = 0;
      try
      {
         // The first six characters are read as RRGGBB hex pairs, so #FF8000 gives (255, 128, 0).
         // Later characters are ignored. Fewer than six characters, or a non-hex digit, raises a
         // FormException.
         red = Integer.parseInt( color.substring( 0, 2 ), 16 );
         green = Integer.parseInt( color.substring( 2, 4 ), 16 );
         blue = Integer.parseInt( color.substring( 4, 6 ), 16 );
      }
      catch ( Exception e )
      {
         throw new FormException(FormExceptionType.ChainedException, null, e);
      }
      theColor = new Color( red, green, blue );
      return theColor;
   }

   /** JS escapes any " and '. Converts NULL to empty string. */
   public static String JSEscape( String str )
   {
      // Both kinds of quote, backslashes, tab, newline and carriage return are all
      // backslash-escaped, so a"b becomes a\"b.
      String strEscaped = "";

      if ( str != null )
         strEscaped = customEscape( str, true, true, true );

      return strEscaped;
   }

   /** Custom HTML escapes any " Converts NULL to empty string. */
   public static String htmlEscape( String str )
   {
      String strEscaped = "";

      if ( str != null )
         strEscaped = customHtmlEscape( str );

      return strEscaped;
   }

   public static String escapeScriptTag( String str )
   {
      return closingScriptTag( str );
   }

   /** JS escapes any " or ', leaving backslashes as they are. Returns null for null. */
   public static String CSEscape( String str )
   {
      // Same escaping as JSEscape, except that backslashes pass through unchanged and null stays
      // null.
      return customEscape( str, true, true, false );
   }

    /* Escapes the closing script tag */
   private static String closingScriptTag ( String str )
   {
      StringBuffer rc = new StringBuffer();
      // Only a string that is exactly a closing script tag, ignoring case, is changed: </script>
      // becomes <\/script>. Any other string, and null, is returned as given.
      if ( "</script>".equalsIgnoreCase( str ) )
      {
         char[] chars = str.toCharArray();
         for ( int i = 0; i < chars.length; i++ )
         {
            char c = chars[i];
            switch ( c )
            {
               case '/':
                  rc.append( "\\/" );
                  break;

               default:
                  rc.append( chars[i] );
                  break;
            }
         }
         return rc.toString();
      }else {
         return str;
      }
   }

   /* Converts " to &quot; and JS escapes ', backslashes and control characters. Returns null for null */
   private static String customHtmlEscape( String str )
   {
      String rc = null;
      if ( str != null )
      {
         char[] chars = str.toCharArray();

         StringBuffer strBuff = new StringBuffer();

         for ( int i = 0; i < chars.length; i++ )
         {
            char c = chars[ i ];

            // Double quotes become an HTML entity, while single quotes, backslashes and control
            // characters get JavaScript escapes. So a"b'c becomes a&quot;b\'c.
            switch ( c )
            {
               case '\t':
                  strBuff.append( "\\t" );
                  break;

               case '\n':
                  strBuff.append( "\\n" );
                  break;

               case '\r':
                  strBuff.append( "\\r" );
                  break;

               case '"':
                  strBuff.append( "&quot;" );
                  break;

               case '\'':
                  strBuff.append( "\\'" );
                  break;

               case '\\':
                  strBuff.append( "\\\\" );
                  break;

               default:
                  strBuff.append( chars[ i ] );
                  break;
            }
         }
         rc = strBuff.toString();
      }
      return rc;
   }

   /* JS escapes any " or '. Returns null for null */
   private static String customEscape( String str, boolean useSingleSlashes, boolean useDoubleSlashes, boolean useBackSlashes )
   {
      String result = null;

      if ( str != null )
      {
         char[] chars = str.toCharArray();

         StringBuffer strBuff = new StringBuffer();

         for ( int i = 0; i < chars.length; i++ )
         {
            char c = chars[ i ];

            // Tab, newline and carriage return are always escaped. Each flag only decides whether
            // its own character (single quote, double quote or backslash) gets a backslash.
            switch ( c )
            {
               case '\t':
                  strBuff.append( "\\t" );
                  break;

               case '\n':
                  strBuff.append( "\\n" );
                  break;

               case '\r':
                  strBuff.append( "\\r" );
                  break;

               case '"':
                  if ( useDoubleSlashes )
                     strBuff.append( "\\\"" );
                  else
                     strBuff.append( '"' );
                  break;

               case '\'':
                  if ( useSingleSlashes )
                     strBuff.append( "\\'" );
                  else
                     strBuff.append( '\'' );
                  break;

               case '\\':
                  if ( useBackSlashes )
                     strBuff.append( "\\\\" );
                  else
                     strBuff.append( chars[ i ] );
                  break;

               default:
                  strBuff.append( chars[ i ] );
                  break;
            }
         }
         result = strBuff.toString();
      }
      return result;
   }

   /* Make str suitable for liveText use */
   public static String liveTextEscape( String str )
   {
      // Only < and > are changed, to entities. Every other character, including quotes and
      // backslashes, is copied as is. str must not be null.
      char[] chars = str.toCharArray();

      StringBuffer strBuff = new StringBuffer();

      for ( int i = 0; i < chars.length; i++ )
      {
         char c = chars[ i ];

         switch ( c )
         {
            case '\t':
               strBuff.append ("\t");
               break;

            case '\n':
               strBuff.append( "\n" );
               break;

            case '\r':
               strBuff.append( "\r" );
               break;

            case '"':
               strBuff.append( "\"" );
               break;

            case '\'':
               strBuff.append( "'" );
               break;

            case '<':
               strBuff.append( "&lt;" );
               break;

            case '>':
               strBuff.append( "&gt;" );
               break;

            case '\\':
               strBuff.append( "\\" );
               break;

            default:
               strBuff.append( chars[ i ] );
               break;
         }
      }
      return strBuff.toString();
   }

   public static String ImgMapEscape( String str )
   {
      // Each double quote becomes a single quote and nothing else changes. str must not be null.
      char[] chars = str.toCharArray();

      StringBuffer strBuff = new StringBuffer();

      for ( int i = 0; i < chars.length; i++ )
      {
         char c = chars[ i ];

         switch ( c )
         {
            case '"':
               strBuff.append( '\'' );
               break;

            default:
               strBuff.append( chars[ i ] );
               break;
         }
      }
      return strBuff.toString();
   }

   /**
    * Strip white space out of a string. Will remove all spaces, tabs,
    * newlines and carriage-returns.
    */
   public static String innerTrim( String str )
   {
      // Only space, tab, newline and carriage return are removed. Other whitespace, such as form
      // feed, is kept.
      char[] chars = str.toCharArray();
      StringBuffer strBuff = new StringBuffer();

      for ( int i = 0; i < chars.length; i++ )
      {
         char c = chars[ i ];

         switch ( c )
         {
            case ' ':
            case '\n':
            case '\t':
            case '\r':
               break;

            default:
               strBuff.append( chars[ i ] );
               break;
         }
      }

      return strBuff.toString();
   }

   /**
    * Takes an input string and returns an array of key-value pairs. This
    * function calls on two special character sequences to delimit the pairs and
    * the individual keys and values. These delimiters are passed to this
    * function via the second and third parameters, respectively, as arrays of
    * characters (i.e. char[]).
    *
    * @param input A string which is assumed to be variation of a hashtable
    *      (i.e. name=value&name=value&name=value...).
    * @param pairDelim A character array used by this method to identify the
    *      beginning and end of a key-value pair substring.
    * @param keyValDelim A character array used by this method to identify the
    *      beginning and end of the key and value substrings.
    * @return A two dimensional array of strings representing the key-value pairs,
    *      with 'name=value&name=value&name=value..' distributed into a two
    *      dimensional array as follows:
    *      <PRE>
    *                   | index   index  index  index  index  index
    *                   |   0       1      2      3      4
    *           ..........................................................
    *           index 0 |  name    name   name  name    age    location
    *                 1 | value   value   value value value    Jackson,TN
    * </PRE>
    */
   public static String[][] keyValuePairs( String input, char[] pairDelim, char[] keyValDelim )
   {
      String[] pairs = StringUtils.split( input, new String( pairDelim ) );
      String[][] result = new String[ pairs.length ][];

      // Each pair is split on its own, so the rows of the result need not have equal lengths.
      for ( int i = 0; i < pairs.length; i++ )
         result[ i ] = StringUtils.split( pairs[ i ], new String( keyValDelim ) );

      return result;
   }

   /** Returns the contents of the list as an array of Strings. */
   public static String[] vectorToStrings( ArrayList vec )
   {
      String[] strs = new String[ vec.size() ];

      // Throws ArrayStoreException if the list holds anything that is not a String.
      vec.toArray( strs );
      return strs;
   }

   public static Object[] append( Object[] os, Object o )
   {
      // os must not be null, unlike the typed overloads below, which treat null as empty.
      Object[] result = new Object[ os.length + 1 ];
      int i;

      for ( i = 0; i < os.length; i++ )
         result[ i ] = os[ i ];
      result[ i ] = o;
      return result;
   }

   /**
    * Returns the index of property in properties.
    * @returns index of property or -1 if property no in properties.
    */
   public static int indexOf( int[] arr, int prop )
   {
      for ( int i = 0; i < arr.length; i++ )
         if ( arr[ i ] == prop )
            return i;
      return -1;
   }

   /**
    * Returns the index of property in properties.
    * @returns index of property or -1 if property no in properties.
    */
   public static int indexOf( float[] arr, float prop )
   {
      // Uses ==, so NaN is never found and -0.0 matches 0.0.
      for ( int i = 0; i < arr.length; i++ )
         if ( arr[ i ] == prop )
            return i;
      return -1;
   }

   /**
    * Returns the index of prop in arr.
    *
    * @param arr the array of Strings to search
    * @param prop the string to search for
    * @param bCS if true then use case sensative compare
    * @return index of prop in arr or -1
    */
   public static int indexOf( String[] arr, String prop, boolean bCS )
   {
      // Null entries are skipped, and a null prop never matches.
      for ( int i = 0; i < arr.length; i++ )
         if ( arr[ i ] != null && ( ( bCS && arr[ i ].equals( prop ) ) || ( !bCS && arr[ i ].equalsIgnoreCase( prop ) ) ) )
            return i;
      return -1;
   }

   /**
    * Returns the index of prop in arr.
    *
    * @param arr the array of Strings to search
    * @param prop the string to search for
    * @return index of prop in arr or -1
    */
   public static int indexOf( String[] arr, String prop )
   {
      return indexOf( arr, prop, true );
   }

   public static boolean exists( int[] arr, int prop )
   {
      return indexOf( arr, prop ) != -1;
   }

   public static boolean exists( String[] arr, String prop )
   {
      return indexOf( arr, prop ) != -1;
   }

   public static boolean exists( float[] arr, float prop )
   {
      return indexOf( arr, prop ) != -1;
   }

   /**
    * Appends property to properties.
    * @returns properties with property appended at end.
    */
   public static int[] append( int[] arr, int prop )
   {
      int size = 1;

      // A null array is treated as empty, giving a one-element result.
      if ( arr != null )
         size = arr.length + 1;
      int[] result = new int[ size ];
      for ( int i = 0; i < size - 1; i++ )
         result[ i ] = arr[ i ];
      result[ size - 1 ] = prop;
      return result;
   }

   /**
    * Appends property to properties.
    * @returns properties with property appended at end.
    */
   public static float[] append( float[] arr, float prop )
   {
      int size = 1;

      // A null array is treated as empty, as in the int version.
      if ( arr != null )
         size = arr.length + 1;
      float[] result = new float[ size ];
      for ( int i = 0; i < size - 1; i++ )
         result[ i ] = arr[ i ];
      result[ size - 1 ] = prop;
      return result;
   }

   public static String[] append( String[] arr, String prop )
   {
      int size = 1;

      // A null array is treated as empty, as in the int version.
      if ( arr != null )
         size = arr.length + 1;
      String[] result = new String[ size ];
      for ( int i = 0; i < size - 1; i++ )
         result[ i ] = arr[ i ];
      result[ size - 1 ] = prop;
      return result;
   }

   /** Used to call a constructor that takes args */
   public static Object constructObject( String classBaseName, String classNameSuffix, Object[] args, Class[] argTypes )
   {
      Object rc = null;

      try
      {
         // The class name is classBaseName and classNameSuffix joined with a dot. Only public
         // constructors whose parameter types match argTypes exactly are found. Any failure is
         // wrapped in a FormException.
         Class thisClass = Class.forName( classBaseName  + "." + classNameSuffix );
         rc = thisClass.getConstructor( argTypes ).newInstance( args );
      }catch ( Exception e )
      {
         throw new FormException(FormExceptionType.ChainedException, null, e);
      }
      return rc;
   }

   /** Calls the method that corresponds to methodName. */
   public static Object callMethod( Object o, String methodName, Object[] args, Class[] argTypes )
   {
      Object rc = null;

      // The lock on Misc.class is held while the target method runs, so callMethod calls from all
      // threads run one at a time.
      synchronized ( Misc.class )
      {
         Class cls = o == null ? null : o.getClass();
         try
         {
            // getMethod finds only public methods, including inherited ones. Lookup failures and
            // exceptions thrown by the invoked method are wrapped in a FormException.
            Method method = cls.getMethod( methodName, argTypes );
            rc = method.invoke( o, args );
         }
         catch ( Exception e )
         {
            throw new FormException(FormExceptionType.ChainedException, null, e);
         }
      }
      return rc;
   }

   /** Returns true if callMethod would be able to find the method methodName */
   public static boolean hasMethod( Object o, String methodName, Class[] argTypes )
   {
      Class cls = o.getClass();
      try
      {
         // Any lookup failure, including a non-public method, yields false. o must not be null.
         return cls.getMethod( methodName, argTypes ) != null;
      }catch ( Exception e ){}
      return false;
   }

   public static String[] SArgs( String s )
   {
      return new String[] { s };
   }

   public static String[] SArgs( String s1, String s2 )
   {
      return new String[] { s1, s2 };
   }

   public static String[] SArgs( String s1, String s2, String s3 )
   {
      return new String[] { s1, s2, s3 };
   }

   public static String[] SArgs( String s1, String s2, String s3, String s4 )
   {
      return new String[] { s1, s2, s3, s4 };
   }

   public static String[] SArgs( String s1, String s2, String s3, String s4, String s5 )
   {
      return new String[] { s1, s2, s3, s4, s5 };
   }

   public static Object[] Args( Object o )
   {
      return new Object[] { o };
   }

   public static Object[] Args( Object o1, Object o2 )
   {
      return new Object[] { o1, o2 };
   }

   public static Object[] Args( Object o1, Object o2, Object o3 )
   {
      return new Object[] { o1, o2, o3 };
   }

   public static Object[] Args( Object o1, Object o2, Object o3, Object o4 )
   {
      return new Object[] { o1, o2, o3, o4 };
   }

   public static Object[] Args( Object o1, Object o2, Object o3, Object o4, Object o5 )
   {
      return new Object[] { o1, o2, o3, o4, o5 };
   }

   public static void removeRange( List list, int startPosition, int length )
   {
      if ( list == null )
         return;
      for ( int i = startPosition + length - 1; i >= startPosition; i-- )
      {
         if ( list.size() > i )
         {
            list.remove( i );
         }
      }
   }

   /**
    * Serializes the supplied object to a byte array.
    *
    * @param toSerialize The object to serialize.
    * @return The serialized object.
    * @throws IOException if a problem occurs during serialization.
    */
   public static byte[] serialize( Object toSerialize ) throws IOException
   {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream( outputStream );
      oos.writeObject( toSerialize );
      byte[] output = outputStream.toByteArray();
      IOUtils.close( oos );
      IOUtils.close( outputStream );
      return output;
   }

   /**
    * Deserializes a byte array into an object.
    *
    * @param serialized The byte array containing the serialized object.
    * @return The deserialized object.
    * @throws IOException              if a problem occurs during deserialization.
    * @throws ClassNotFoundException   if the class of the serialized object
    *                                  cannot be found.
    */
   public static Object deserialize( byte[] serialized ) throws IOException,
                                                                ClassNotFoundException
   {
      ByteArrayInputStream inputStream = new ByteArrayInputStream( serialized );
      ObjectInputStream ois =  new ObjectInputStream( inputStream );
      Object output = ois.readObject();
      IOUtils.close( ois );
      IOUtils.close( inputStream );
      return output;
   }

   /**
    * Converts a byte to a 2 character hex string.
    * @param b the byte to convert
    * @return the hex string
    */
   public static String toHex( byte b )
   {
      // Masking before the shift keeps sign extension of negative bytes out. (byte)0xA7 is -89 and
      // still gives nibbles 10 and 7, so the result is A7.
      int maskedBits = ( b & 0xF0 ) >> 4;
      StringBuffer result = new StringBuffer().append( hexChars.substring( maskedBits, maskedBits + 1 ) );
      maskedBits = ( b & 0x0F );
      result.append( hexChars.substring( maskedBits, maskedBits + 1 ) );
      return result.toString();
   }

   /**
    * Converts hex string back to the corresponding byte representation.
    * @param hexVal the hex val to tranlate
    * @return the corresponding byte
    */
   public static byte fromHex( String hexVal )
   {
      // Only the first two characters are read, in either case. For a7 that gives 10 and 7, so 160
      // + 7 = 167, which casts to byte -89.
      byte b1 = (byte)hexChars.indexOf( hexVal.substring( 0, 1 ).toUpperCase() );
      byte b2 = (byte)hexChars.indexOf( hexVal.substring( 1, 2 ).toUpperCase() );

      return (byte)( ( b1 << 4 ) + b2 );
   }

   /** Replace all occurances of toReplace in mainString with replaceWith */
   public static String Replace( String mainString, String toReplace, String replaceWith )
   {
      int pos = mainString.indexOf( toReplace );
      String result = "";

      // Matches are found left to right without overlap, and replacement text is never rescanned.
      // Replace("a-b-c", "-", "+") gives a+b+c.
      while ( pos != -1 )
      {
         result = result + mainString.substring( 0, pos ) + replaceWith;
         mainString = mainString.substring( pos + toReplace.length() );
         pos = mainString.indexOf( toReplace );
      }
      if ( mainString.length() > 0 )
         result = result + mainString;
      return result;
   }

   public static boolean equals ( byte[] data1, byte[] data2 )
   {
      // Both arrays must be non-null. Differing lengths return false before any byte is compared.
      if ( data1.length != data2.length )
         return false;
      for ( int i = 0; i < data1.length; i++ )
         if ( data1[i] != data2[i] )
            return false;
      return true;
   }
}

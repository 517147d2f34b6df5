/*
 * Tests the upload, serving, thumbnail and removal of a picture, the refusal of a non-image
 * upload, and the I-Sign signing and deletion round trips. It posts to CallbackServlet and to the
 * isign/sign and isign/delete pages the way the form page's script and windows do. The upload
 * helper builds a multipart putFile body by hand, post sends form-encoded bodies, and text sends
 * GETs, all through one shared HttpClient. The signature test chains its steps: the signer XML
 * from the authentication page's hand-off feeds restoreISignCreate and createISign. The raw
 * signature that comes back is then spliced into the sample data to check verifyISign and, through
 * the library's Form, that changing a signed cell invalidates it.
 */
package com.fentanix.eforms.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentanix.eforms.api.Context;
import com.fentanix.eforms.api.Data;
import com.fentanix.eforms.api.Form;
import com.fentanix.eforms.api.SignatureState;
import com.fentanix.eforms.api.Template;
import com.fentanix.eforms.api.Value;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.jupiter.api.Test;

/**
 * The picture and signature callbacks and the example's I-Sign pages, called over HTTP in an
 * embedded Jetty on a free loopback port, as the form page's script and its windows call them.
 */
public class PictureAndSignatureTest extends ExampleServer
{
  /**
   * The sample template as a file URI, sent as the template parameter of the signature callbacks.
   */
  private static final String TEMPLATE = uri(SAMPLE_TEMPLATE);
  /**
   * Every request in this class sends this Firefox User-Agent.
   */
  private static final String USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) Gecko/20100101 Firefox/124.0";

  private static final HttpClient client = HttpClient.newHttpClient();


  @Test
  void pictureUploadIsServedAsFileAndThumbnailUntilRemoved() throws Exception
  {
    ByteArrayOutputStream gif = new ByteArrayOutputStream();
    // A blank 40 x 30 GIF built in memory is enough to count as an image.
    ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "gif", gif);
    String page = upload("image/gif", gif.toByteArray());

    // The answer is a script call carrying cell Photo, row 0 and the content type, followed by the
    // resource id and a hash; groups 1 and 2 capture those last two.
    Matcher answer = Pattern.compile("parent\\.dialog\\.\\$handleServerResponse\\('Photo', 0, 'image/gif', '([^']+)', '([^']+)'\\);").matcher(page);
    assertTrue(answer.find(), page);
    String rid = answer.group(1);
    // The hash is the Base64 of the SHA-1 of exactly the uploaded bytes.
    assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(gif.toByteArray())), answer.group(2));

    HttpResponse<byte[]> file = client.send(get("CallbackServlet?cmd=getFile&rid=" + rid), HttpResponse.BodyHandlers.ofByteArray());
    // getFile returns the stored bytes unchanged, under the uploaded content type.
    assertArrayEquals(gif.toByteArray(), file.body());
    assertTrue(file.headers().firstValue("Content-Type").orElse("").startsWith("image/gif"));

    HttpResponse<byte[]> thumbnail = client.send(get("CallbackServlet?cmd=getThumbnail&rid=" + rid + "&w=20&h=15&bg=ffffff"), HttpResponse.BodyHandlers.ofByteArray());
    assertEquals("image/jpeg", thumbnail.headers().firstValue("Content-Type").orElse(""));
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(thumbnail.body()));
    // The thumbnail is exactly the w and h asked for, 20 x 15 here, although the source is 40 x
    // 30.
    assertEquals(20, image.getWidth());
    assertEquals(15, image.getHeight());

    // removeFile answers with the response call without file details. After that the resource id
    // no longer resolves, so getThumbnail returns the CacheError page instead of an image.
    assertTrue(text("CallbackServlet?cmd=removeFile&rid=" + rid + "&cellName=Photo&row=0").contains("parent.dialog.$handleServerResponse('Photo', 0);"));
    assertTrue(text("CallbackServlet?cmd=getThumbnail&rid=" + rid + "&w=20&h=15&bg=ffffff").contains("FormExceptionType.CacheError"));
  }


  @Test
  void nonImageUploadToPictureCellIsRefused() throws Exception
  {
    String page = upload("text/plain", "not a picture".getBytes(StandardCharsets.UTF_8));

    // The message must match the server's wording character for character.
    assertTrue(page.contains("parent.dialog.$handleServerError('The file selected in not an valid image file. Please select another file and try again.');"), page);
  }


  @Test
  void signatureFromTheAuthenticationPageVerifiesUntilASignedCellChanges() throws Exception
  {
    // The authentication page asks for a name, then posts the signer back through restoreISignCreate.
    assertTrue(text("isign/sign?cellName=Signature&row=0").contains("<input type=\"text\" name=\"name\">"));
    // Posting a name to the page's own URL, with cellName and row still in the query, makes the
    // page hand off instead of asking again.
    String handOff = post("isign/sign?cellName=Signature&row=0", "name=" + encode("Jane Doe"));
    // The hand-off is a form aimed at /CallbackServlet, since ExampleServer mounts the application
    // at /, and it carries cmd=restoreISignCreate.
    assertTrue(handOff.contains("action=\"/CallbackServlet\"") && handOff.contains("value=\"restoreISignCreate\""), handOff);
    Matcher field = Pattern.compile("name=\"signer\" value=\"([^\"]*)\"").matcher(handOff);
    assertTrue(field.find(), handOff);
    // The signer XML sits HTML-escaped in a hidden field value, so it is unescaped before being
    // reused.
    String signer = StringEscapeUtils.unescapeHtml(field.group(1));
    assertTrue(signer.startsWith("<userInfo><signer><attr name=\"cn\" value=\"Jane Doe\"/></signer>"), signer);
    String restore = post("CallbackServlet", "cmd=restoreISignCreate&cellName=Signature&row=0&signer=" + encode(signer));
    // The answer is script that completes the create on the Signature cell, passing SGP8 and the
    // signer XML.
    assertTrue(restore.contains("$.$frm.$findCell('Signature').$completeISignCreate('SGP8', 1, '<userInfo>"), restore);

    String data = new String(Files.readAllBytes(SAMPLE_DATA.toPath()), StandardCharsets.UTF_8);
    String formParams = "template=" + encode(TEMPLATE) + "&cellName=Signature&row=0";
    // digestData returns, as a quoted script string, the data the signature covers: the template
    // authorization plus CustomerName, Qty1 and Qty2, and no other cell.
    assertEquals("'<templateAuthorization></templateAuthorization><CustomerName>Jane Doe</CustomerName><Qty1>2</Qty1><Qty2>3</Qty2>'",
      post("CallbackServlet", "cmd=digestData&" + formParams + "&data=" + encode(data)));

    String value = post("CallbackServlet", "cmd=createISign&" + formParams + "&svcID=SGP8&signer=" + encode(signer) + "&data=" + encode(data));
    // The pattern pins version 2.00, state Valid and signer Jane Doe, and captures the last Base64
    // argument as the raw signature.
    Matcher raw = Pattern.compile("^\\$\\.\\$VSignature\\(new \\$\\.\\$SignatureDetail\\('2\\.00',\\$\\.\\$SignatureState\\.Valid,'Jane Doe',.*,'([A-Za-z0-9+/=]+)','base64'\\)\\)$").matcher(value);
    assertTrue(raw.find(), value);

    // The signature value merged into the form data, as the page sends it back.
    String signed = data.replace("</model>", "<binary name=\"Signature\" type=\"signature\"/></model>")
      .replace("</instance>", "<Signature><signature><version>2.00</version><state>Valid</state><signerName>Jane Doe</signerName>"
        + "<serviceName>I-Sign (P8)</serviceName><serviceID>SGP8</serviceID><rawSignature>" + raw.group(1) + "</rawSignature></signature></Signature></instance>");
    String verify = "cmd=verifyISign&" + formParams + "&svcID=SGP8&data=";
    // verifyISign checks the signature against the posted data: the unchanged copy verifies Valid,
    // while the copy with John Doe in CustomerName, a signed cell, comes back Invalid.
    assertTrue(post("CallbackServlet", verify + encode(signed)).startsWith("new $.$SignatureVerification($.$SignatureState.Valid,new $.$Signer({cn:'Jane Doe'}"));
    assertTrue(post("CallbackServlet", verify + encode(signed.replace(">Jane Doe</CustomerName>", ">John Doe</CustomerName>")))
      .startsWith("new $.$SignatureVerification($.$SignatureState.Invalid,"));

    // The same form data through the library's own API, in this thread (whose context the servlets do not fill).
    Context.getCurrent().put("locale", Locale.US);
    Context.getCurrent().put("timeZone", TimeZone.getDefault());
    Context.getCurrent().put("username", "test");
    Form form = new Form(new Template(TEMPLATE));
    form.merge(new Data(new ByteArrayInputStream(signed.getBytes(StandardCharsets.UTF_8))), true);
    assertEquals(SignatureState.Valid, form.getCell("Signature").verifySignature());
    form.getCell("Qty2").setValue(new Value(4));
    // Qty2 is one of the digested cells, so changing it from 3 to 4 breaks the signature.
    assertEquals(SignatureState.Invalid, form.getCell("Signature").verifySignature());
  }


  @Test
  void deletionPageHandsTheAnswerBackThroughRestoreISignDelete() throws Exception
  {
    assertTrue(text("isign/delete?cellName=Signature&row=0").contains("name=\"authorized\" value=\"true\""));
    // Posting authorized=true to the page's own URL brings back a hand-off form carrying
    // cmd=restoreISignDelete and the answer true.
    String handOff = post("isign/delete?cellName=Signature&row=0", "authorized=true");
    assertTrue(handOff.contains("value=\"restoreISignDelete\"") && handOff.contains("name=\"authorized\" value=\"true\""), handOff);

    String restore = post("CallbackServlet", "cmd=restoreISignDelete&cellName=Signature&row=0&authorized=true");
    // The completing script receives the answer as the literal true.
    assertTrue(restore.contains("$.$frm.$findCell('Signature').$completeISignDelete('SGP8', 1, true)"), restore);
  }


  // A multipart putFile post of a file "doc" for the picture cell Photo, row 0.
  private static String upload(String contentType, byte[] content) throws Exception
  {
    String boundary = "----eformsBoundary";
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // Each part opens with -- plus the boundary and CRLF. The file part's headers end with a blank
    // line, the raw bytes follow, and the closing delimiter adds -- after the boundary.
    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"cellName\"\r\n\r\nPhoto\r\n"
      + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"row\"\r\n\r\n0\r\n"
      + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"upload\"\r\nContent-Type: " + contentType + "\r\n\r\n")
      .getBytes(StandardCharsets.UTF_8));
    // The content is written as raw bytes, not as text, so the GIF passes through unchanged.
    body.write(content);
    body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    // cmd travels in the query string, while the cell and row travel in the multipart body.
    HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + "CallbackServlet?cmd=putFile")).header("User-Agent", USER_AGENT)
      .header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
    return client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
  }


  private static String post(String path, String form) throws Exception
  {
    HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + path)).header("User-Agent", USER_AGENT)
      .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build();
    // Only the body is returned, decoded as UTF-8, so callers never see the status.
    return client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
  }


  private static String text(String path) throws Exception
  {
    return client.send(get(path), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
  }


  private static HttpRequest get(String path)
  {
    return HttpRequest.newBuilder(URI.create(baseUrl + path)).header("User-Agent", USER_AGENT).GET().build();
  }
}

/*
 * Static helpers with no shared state cover text cleanup and truncation, temperature conversion,
 * downloading, decoding, encoding and scaling bitmaps, and whole-file downloads. The byte-array
 * helpers form round trips: PNG bytes from getBitmapAsByteArray or getUrlImageAsByteArray turn
 * back into a Bitmap through getByteArrayAsBitmap. Both downloadFile overloads pull the full body
 * into memory through readBody before writing it, and they report failure as false rather than
 * throwing.
 */
package it.velreria.vimar.meteonews.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class GenericUtils {

	/**
	 * Upper-cases the first character and lower-cases the rest, using the default locale: "rOMA"
	 * becomes "Roma" and "a" becomes "A"; null gives null.
	 */
	public static String normalizeCase(String toFormat){
		String formatted = null;
		try{
			if (toFormat != null) {
				if (toFormat.length() > 1) {
					formatted = toFormat.substring(0, 1).toUpperCase()+toFormat.substring(1).toLowerCase();
				} else {
					formatted = toFormat.toUpperCase();
				}
			}
		} catch (Exception exc) {}
		return formatted;
	}
	
	/**
	 * Gives null for a malformed URL, an IOException or a body that does not decode as an image.
	 * Otherwise it gives the image re-encoded as PNG, whatever its original format.
	 */
	public static byte[] getUrlImageAsByteArray(String fileUrl) {
		URL myFileUrl = null;
		ByteArrayOutputStream baos = null;
		byte[] baRowBitmap = null;
		try{
			myFileUrl = new URL(fileUrl);
		} catch (MalformedURLException e) {
			return baRowBitmap;
		}
		try{        
			HttpURLConnection conn= (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
				conn.disconnect();
			}
			baos = new ByteArrayOutputStream();
			// PNG is lossless, so the compressor ignores the quality argument 0.
			if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
			if(bitmap!=null){
				baRowBitmap = baos.toByteArray();
			}
				
		}catch (IOException e) {			
			return baRowBitmap;
		}		
		return baRowBitmap;

	}

	public static Bitmap getByteArrayAsBitmap(byte[] bitmapData){
		if(bitmapData==null){
			return null;
		}
		return BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
	}
		
	public static byte[] getBitmapAsByteArray(Bitmap bitmap){
		if(bitmap==null){
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
		return baos.toByteArray();
	}
	
	public static byte[] getBitmapAsCompressedByteArray(Bitmap bitmap, Bitmap.CompressFormat cmpFmt, int quality){
		if(bitmap==null){
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(cmpFmt, quality, baos);
		return baos.toByteArray();
	}
	
	/**
	 * Both directions use the default charset, so text only round-trips with getByteArrayAsString
	 * under the same charset.
	 */
	public static byte[] getStringAsByteArray(String img) throws UnsupportedEncodingException {
		return img.getBytes();
	}
	
	public static String getByteArrayAsString(byte[] data){		
		return new String(data);
	}

	/**
	 * Decodes as UTF-8 line by line and ends every line, the last included, with "\n": "a\r\nb"
	 * gives "a\nb\n". A null stream yields ""; otherwise the stream is closed even when reading
	 * fails.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		String resultString;
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				is.close();
			}
			resultString = sb.toString();
		} else resultString="";
		return resultString;
	}

	public static boolean downloadFile(String url, Context context){
		try {
			URL u = new URL(url);

			URLConnection conn = u.openConnection();
			conn.setConnectTimeout(Constants.CONN_TIMEOUT);

			// This is -1 when the server sends no Content-Length, and readBody then reads to the
			// end of the stream.
			int contentLength = conn.getContentLength();
			// The body is read from the same connection, so the connect timeout holds for it.
			DataInputStream stream = new DataInputStream(conn.getInputStream());
			byte[] buffer;
			try {
				buffer = readBody(stream, contentLength);
			} finally {
				stream.close();
			}

			// Always writes the same private file name, replacing any earlier download.
			FileOutputStream fout = context.openFileOutput("temp.apk", Context.MODE_PRIVATE);
			DataOutputStream osw = new DataOutputStream(fout);
			try {
				osw.write(buffer);
				osw.flush();
			} finally {
				osw.close();
			}

			return true; // everything's fine!
		} 
		catch(SocketTimeoutException sct){
			sct.printStackTrace();
			return false;		
		}
		catch (FileNotFoundException e){
			e.printStackTrace();
			return false;
		} 
		catch (IOException e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sets no timeout. Any IOException, a malformed URL or a missing output directory included, is
	 * swallowed and gives false.
	 */
	public static boolean downloadFile(String url, File outputFile){
		boolean retVal = false;

		try {

			URL u = new URL(url);
			URLConnection conn = u.openConnection();
			int contentLength = conn.getContentLength();

			DataInputStream stream = new DataInputStream(u.openStream());
			byte[] buffer;
			try {
				buffer = readBody(stream, contentLength);
			} finally {
				stream.close();
			}

			DataOutputStream fos = new DataOutputStream(new FileOutputStream(outputFile));
			try {
				fos.write(buffer);
				fos.flush();
			} finally {
				fos.close();
			}

			retVal = true; // everything's fine!
		} 
		catch (FileNotFoundException e){
		} 
		catch (IOException e){
		}

		return retVal;
	}

	/**
	 * The whole body: the given length read fully, or, where the server gives none (-1, as with
	 * chunked transfer), all that comes up to the end of the stream.
	 */
	private static byte[] readBody(DataInputStream stream, int contentLength) throws IOException {
		// A length of 0 gives an empty array. readFully throws EOFException if the stream ends
		// early, so a short body fails instead of leaving trailing zeros.
		if (contentLength >= 0) {
			byte[] buffer = new byte[contentLength];
			stream.readFully(buffer);
			return buffer;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// A read may return fewer than 4096 bytes, so only read bytes of each chunk are copied.
		byte[] chunk = new byte[4096];
		int read;
		while ((read = stream.read(chunk)) != -1) {
			body.write(chunk, 0, read);
		}
		return body.toByteArray();
	}

	public static Bitmap resizeImage(Bitmap image2resize, int newWidth, int newHeight){
		Bitmap resized = null;

		// A null image or a zero target dimension returns null instead of a scaled copy.
		if (image2resize != null && newWidth !=0 && newHeight != 0){
			// calculate the scale width and height
			float scaleWidth = ((float) newWidth) / image2resize.getWidth();
			float scaleHeight = ((float) newHeight) / image2resize.getHeight();
			// create a matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bitmap
			matrix.postScale(scaleWidth, scaleHeight);

			resized = Bitmap.createBitmap(image2resize, 0, 0, image2resize.getWidth(), image2resize.getHeight(), matrix, true);
		}
		return resized;
	}

	/**
	 * maxLength counts characters before the suffix: ("abcdef", 3, true) gives "abc...", six
	 * characters. A string no longer than maxLength comes back unchanged, and null becomes "".
	 */
	public static String cutString(String s, int maxLength, boolean susp){
		if (s != null){
			if (s.length() > maxLength){
				if (susp) s = s.substring(0, maxLength) + "...";
				else s = s.substring(0, maxLength);
			}
		} else {
			s = "";
		}
		return s;
	}

	public static Bitmap downloadImage(String url){
		Bitmap image = null;
		try {
			URL u = new URL(url);
			InputStream stream = u.openStream();
			try {
				image = BitmapFactory.decodeStream(stream);
			} finally {
				stream.close();
			}
		} 
		catch (FileNotFoundException e) {}
		catch (IOException e){}

		return image;
	}

	/**
	 * Replaces only the five lower-case grave-accent HTML entities, so "citt&agrave;" becomes
	 * "città"; a null input throws NullPointerException.
	 */
	public static String graveCharacterCorrector(String string){
		string = string.replace("&agrave;", "\u00e0");
		string = string.replace("&egrave;", "\u00e8");
		string = string.replace("&igrave;", "\u00ec");
		string = string.replace("&ograve;", "\u00f2");
		string = string.replace("&ugrave;", "\u00f9");
		return string;
	}
	
	/**
	 * Returns "" for any input that does not parse, null included.
	 */
	public static String fromCelsiusToFahrenheit(String celsiusDegreeString){
		
		Double celsiusDegree = Double.valueOf(0);
		Double fahrenheitDegree;
		String fahrenheitDegreeString;
		
		try{
			celsiusDegree = Double.parseDouble(celsiusDegreeString);
		} catch (Exception e) {
			return "";
		}
		
		fahrenheitDegree = (celsiusDegree * 9 / 5) + 32;
		// The substring truncates rather than rounds: 37.8 gives about 100.04, which becomes
		// "100.0".
		fahrenheitDegreeString = fahrenheitDegree.toString();
		
		// keep one decimal digit
		return fahrenheitDegreeString.substring(0, fahrenheitDegreeString.indexOf(".")+2); 
	}
	
}

/*
 * Converts between Android Bitmaps, byte arrays, strings and input streams. The two stream readers
 * read until end of stream or a read error, close the stream, and only then rethrow any read error
 * they caught, so the stream is closed either way; close errors are only printed. file2Bytes is
 * the one instance method and reads a File into an array sized from its length.
 */
package com.priretec.vakalibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FormatConverter {
	
  /**
   * The byte layout follows format; quality matters for lossy formats such as JPEG.
   */
  public static byte[] bitmap2data(Bitmap b, Bitmap.CompressFormat format, int quality){
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    b.compress(format, quality, stream);
    return stream.toByteArray();
  }
  
  public static Bitmap data2Bitmap(byte[] data, BitmapFactory.Options option){
    return BitmapFactory.decodeByteArray(data, 0, data.length, option);
  }

  /**
   * Uses the platform default charset and appends "\n" to each line, so "a\r\nb" comes back as
   * "a\nb\n", with a trailing newline added.
   */
  public static String inputStream2String(InputStream is) throws IOException {
      InputStreamReader ir = new InputStreamReader(is);
      BufferedReader br = new BufferedReader(ir);
      StringBuilder sb = new StringBuilder();
      String line;
      IOException returnEx = null;
      try {
        while ((line = br.readLine()) != null) {
          sb.append(line + "\n");
        }
      } catch (IOException e) {
        returnEx = e;
        e.printStackTrace();
      }
      try {
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      if(returnEx != null){
        throw returnEx;
      }
      else {
        return sb.toString();
      }
    
  }
  
  /**
   * Copies one byte per read() call; the buffered wrapper collects writes before they reach the
   * array.
   */
  public static byte[] inputStream2Bytes(InputStream in) throws IOException {
    
    ByteArrayOutputStream return_data = new ByteArrayOutputStream();
    OutputStream tempOut = new BufferedOutputStream(return_data);
    IOException returnEx = null;
      try {
        for (int c = in.read(); c != -1; c = in.read()) {
          tempOut.write(c);
        }
      } catch (IOException e) {
        returnEx = e;
        e.printStackTrace();
      } finally {
        try {
          // Flushing moves still-buffered bytes into return_data before toByteArray reads it.
          tempOut.flush();
          tempOut.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      try {
        in.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      
      if(returnEx == null){
        return return_data.toByteArray();
      }
      else {
        throw returnEx;
      }
    
  }
  
  @SuppressWarnings("resource")
  public byte[] file2Bytes(File file) throws IOException {
    InputStream is = new FileInputStream( file );

    long length = file.length();
    
    // Java arrays are indexed by int, so a larger file cannot fit in one array.
    if( length > Integer.MAX_VALUE ) {
      is.close();
      throw new IOException( "File length exceed Integer.MAX_VALUE" );
    }
    
    byte[] bytes = new byte[ (int) length ];
    
    int offset = 0;
    int numRead = 0;
    // read may return fewer bytes than asked, so this repeats until the array is full or read
    // returns -1.
    while( offset < bytes.length
        && ( numRead = is.read( bytes, offset, bytes.length - offset ) ) >= 0 ) {
      offset += numRead;
    }
    
    // Reached when the file ended early, for example if it shrank after length() was taken.
    if( offset < bytes.length ) {
      is.close();
        throw new IOException( "Could not completely read file " + file.getName() );
    }
    
    is.close();
    return bytes;
  }
  
}

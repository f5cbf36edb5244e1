/*
 * Transforms Bitmaps in memory (scale with crop or fit, rotate, flip, overlay) and decodes image
 * files at reduced size. The file decoders first run a bounds-only pass through decodeFile to
 * learn the source dimensions, pick a power-of-two inSampleSize from them, then decode for real.
 * scaleImage chains a subsampled decode, scaleBitmap and a PNG write through FileManager, while
 * decodeFileForMms writes trial PNGs to a temporary path to measure them. Failures are mostly
 * printed and reported as null.
 */
package com.priretec.vakalibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;

import com.pelterel.aon.logic.storage.AonFileHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageManager {
	
	public ImageManager(){
		
	}
	
	public enum ScaleOption {
		
		CUT_EXTRA_CENTER,
		CUT_EXTRA_TOP,
		KEEP_ASPECT
	}
	
	private enum CutOption {
		CENTER, TOP
	}
	
	private final static String sLogMethodName = "ImageManager";
	
	/**
	 * Returns null for a zero target side or a null bitmap, and the input instance itself when the
	 * size already matches. Any option other than the two cut ones fits inside the target: 400x200
	 * into 100x100 gives scales 0.25 and 0.5, the min 0.25, so 100x50.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight, ScaleOption scaleOption) {
		if (newWidth == 0 || newHeight == 0 || bitmap == null) {
			return null;
		}
		if (newWidth == bitmap.getWidth() && newHeight == bitmap.getHeight()) {
			return bitmap;
		}
		if (scaleOption == ScaleOption.CUT_EXTRA_CENTER) {
			return scaleBitmapCutExtra(bitmap, newWidth, newHeight, CutOption.CENTER);
		}
		else if (scaleOption == ScaleOption.CUT_EXTRA_TOP) {
			return scaleBitmapCutExtra(bitmap, newWidth, newHeight, CutOption.TOP);
		}
		
		float scaleX = newWidth / (float) bitmap.getWidth();
		float scaleY = newHeight / (float) bitmap.getHeight();
		float scale = Math.min(scaleX, scaleY);
		
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	/**
	 * The larger scale makes the image cover the target; the crop rectangle is then given in
	 * unscaled source pixels. 400x200 to 100x100: scale 0.5, scaled 200x100; CENTER gives x =
	 * (200-100)/2/0.5 = 100, y = 0, width and height 100/0.5 = 200, so source columns 100..300
	 * become 100x100. TOP keeps x and y at 0, the top-left part.
	 */
	private Bitmap scaleBitmapCutExtra(Bitmap bitmap, int newWidth, int newHeight, CutOption cutOption) {
		float scaleX = newWidth / (float) bitmap.getWidth();
		float scaleY = newHeight / (float) bitmap.getHeight();
		float scale = Math.max(scaleX, scaleY);
		
		int scaleRealWidth = (int) (bitmap.getWidth() * scale);
		int scaleRealHeight = (int) (bitmap.getHeight() * scale);
		
		int x = 0;
		int y = 0;
		if (cutOption == CutOption.CENTER) {
			x = (int) (Math.max(0.0, (scaleRealWidth - newWidth) / 2.0) / scale);
			y = (int) (Math.max(0.0, (scaleRealHeight - newHeight) / 2.0) / scale);
		}
		
		int width = (int) (Math.min(scaleRealWidth, newWidth) / scale);
		int height = (int) (Math.min(scaleRealHeight, newHeight) / scale);
		
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
	}
	
	/**
	 * The result is the bounding box of the rotated image, so 90 degrees swaps width and height.
	 */
	public Bitmap rotateBitmap(Bitmap bitmap, int angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	public Bitmap flipBitmapHorizontal(Bitmap bitmap) {
    Matrix matrix = new Matrix();
    // A -1 x scale mirrors left to right; the output keeps the source size.
    matrix.postScale(-1, 1); 
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	public Bitmap flipBitmapVertical(Bitmap bitmap) {
	  Matrix matrix = new Matrix();
	  matrix.postScale(1, -1); 
	  return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	/**
	 * Centers both bitmaps on an ARGB_8888 canvas sized to the larger width and larger height.
	 * Widths 100 and 60 give left1 = 0 and left2 = 20.
	 */
	public Bitmap combineBitmap(Bitmap bitmap1, Bitmap bitmap2) {
		
		int width1 = bitmap1.getWidth();
		int height1 = bitmap1.getHeight();
		int width2 = bitmap2.getWidth();
		int height2 = bitmap2.getHeight();
		int top1 = 0, top2 = 0, left1 = 0, left2 = 0;
		if (width2 > width1) {
			left1 = (width2 - width1) / 2;
		}
		else if (width2 < width1) {
			left2 = (width1 - width2) / 2;
		}
		
		if (height2 > height1) {
			top1 = (height2 - height1) / 2;
		}
		else if (height2 < height1) {
			top2 = (height1 - height2) / 2;
		}
		 
		Bitmap combinedBitmap = Bitmap.createBitmap(Math.max(width1, width2), Math.max(height1, height2),  
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(combinedBitmap);
		// bitmap2 is drawn first so bitmap1 ends up on top where they overlap.
		canvas.drawBitmap(bitmap2, left2, top2, null);
    canvas.drawBitmap(bitmap1, left1, top1, null);
    return combinedBitmap;
	}
	
	public Bitmap decodeFileForMms(File f,int WIDTH, Context context){
	    try {
	       
	      BitmapFactory.Options o = new BitmapFactory.Options();
	      // The bounds-only pass fills outWidth and outHeight without allocating pixels.
	      o.inJustDecodeBounds = true;
	      o.inInputShareable = true;
	      o.inPurgeable = true;
	      
	      decodeFile(f,o);
	      
	      LogManager.d(sLogMethodName, "Ori size:"+o.outWidth+"x"+o.outHeight);
	      
	      BitmapFactory.Options o2 = new BitmapFactory.Options();
	      final String CHATROOM_MAIN_FOLDER = (new AonFileHandler(context)).getAppChatRoomMainFolderPath();
	      LogManager.d(sLogMethodName, "tempFilePath:"+CHATROOM_MAIN_FOLDER );
	      String tempFilePath = CHATROOM_MAIN_FOLDER + f.getName();
	      LogManager.d(sLogMethodName, "f.getName():"+f.getName() );
	      LogManager.d(sLogMethodName, "tempFilePath2:"+tempFilePath );
	      // Swaps the extension for "_interm.png"; a path with no dot makes substring throw, and
	      // the catch below turns that into a null result.
	      tempFilePath = tempFilePath.substring(0, tempFilePath.lastIndexOf(".")) + "_interm.png";
	      int scale = 0;
	      Bitmap ret = null;
	      // find the first power-of-two sample size that fits within 1000x1000
	      while(true){
	        if(scale==0)
	          scale = 1;
	        else
	          scale *= 2;
	        
	        // With integer division, 3000x2000 exceeds 1000 at scale 1 (3000) and 2 (1500) and
	        // fits at 4 (750x500).
	        if(o.outWidth/scale>1000 || o.outHeight/scale>1000)
	        {
	        }
	        else
	        {
	          break;
	        }
	      }
	      
	      // keep halving until the written PNG is at most 890 KB
	      while(true){
	      
	        // Frees the previous, too large attempt before decoding the next.
	        if(ret != null){
	          ret.recycle();
	        }
	  	    o2.inSampleSize=scale;
	  	    LogManager.d(sLogMethodName, "inSampleSize:"+o2.inSampleSize );
	  	    ret = decodeFile(f, o2);
	        FileManager fm = new FileManager();
	        // Only this file's length is read back; the method returns ret, the decoded bitmap.
	        fm.writeBitmap2Png(ret, tempFilePath, context);
  	    File outputFile = new File(tempFilePath); 
  	    
  	    LogManager.d(sLogMethodName, "outputFile file length:"+outputFile.length());
  	    // The limit is 890 * 1024 = 911,360 bytes; each failed attempt doubles the sample size,
  	    // roughly halving both sides.
  	    if( outputFile.length() <= 890*1024){
  	      return ret;
  	    }
  	    
  	    scale = scale*2;
        
	      }
	    } catch (FileNotFoundException e) {
	      e.printStackTrace();
	    } catch (Exception e){
	      e.printStackTrace();
	    }
	return null;
	}
	
	/**
	 * Picks the largest power-of-two sample that keeps both sides at least WIDTH. 4000x3000 with
	 * WIDTH 700: halves of 2000x1500 and 1000x750 pass, 500x375 fails, so scale is 4 and the
	 * decode is about 1000x750.
	 */
	public Bitmap decodeFileWithWidthHeight(File f,int WIDTH){
	    try {
	       
	      BitmapFactory.Options o = new BitmapFactory.Options();
	      o.inJustDecodeBounds = true;
	      o.inInputShareable = true;
	      o.inPurgeable = true;
	      
	      decodeFile(f,o);
	      
	      BitmapFactory.Options o2 = new BitmapFactory.Options();
	      
	      int scale=1;
	      while(true){
	        
	        if(o.outWidth/scale/2>=WIDTH && o.outHeight/scale/2>=WIDTH)
	        {
	          scale*=2;
	        }
	        else
	        {
	          break;
	        }
	      }
	      
	      o2.inSampleSize=scale;
		  Bitmap ret = decodeFile(f, o2);
		  return ret;
	    } catch (FileNotFoundException e) {
	      e.printStackTrace();
	    }
	return null;
	}
	
	
	public Bitmap _decodeFileWithFileSize(File f,int FILE_SIZE_KB){
	  
	    try {
	       
	      // Whole KB, so a file under 1 KB gives 0; a positive FILE_SIZE_KB divided by 0.0f is
	      // infinity, which the clamp below turns into 1.
	      long fileSize = f.length()/1024;
	      float ratio = FILE_SIZE_KB/(fileSize*1.0f);
		  
	      ratio = ratio>1.0f?1.0f:ratio;
	      LogManager.d(sLogMethodName, "ori size: "+fileSize+"kb. scale: " +ratio);
	      BitmapFactory.Options o = new BitmapFactory.Options();
	      o.inJustDecodeBounds = true;
	      o.inInputShareable = true;
	      o.inPurgeable = true;
	      
	      decodeFile(f,o);
	      float width = (float)o.outWidth;
	      float height = (float)o.outHeight;
	      
	      float appro_w = width*ratio;
	      float appro_h = height*ratio;
	      final int LIMIT = 1000;
	      
	      appro_w = Math.min(appro_w, LIMIT);
	      appro_h = Math.min(appro_h, LIMIT);
	      
	      LogManager.d(sLogMethodName, "approximate calc:"+width+"x"+height+" -> "+(appro_w)+"x"+(appro_h));
	      int scale=1;
	      while(true){
	        
	        // Doubles until both sides drop below their targets. 4000x3000 with ratio 0.5 targets
	        // 2000x1500, capped to 1000x1000; scales 1, 2 and 4 keep a side at or above 1000, so
	        // scale ends at 8, about 500x375.
	        if( (width/scale>=appro_w) || (height/scale>=appro_h)  )
	        {
	          scale*=2;
	        }
	        else
	        {
	          break;
	        }
	      }
	      
	      LogManager.d(sLogMethodName, "sample size:"+scale);
	      
	      BitmapFactory.Options o2 = new BitmapFactory.Options();
	      o2.inSampleSize=scale;
	      Bitmap ret = decodeFile(f, o2);
	      if (ret != null) {
	        LogManager.d(sLogMethodName, "output size:"+ret.getByteCount()/1024+"kb, "+ret.getWidth()+"x"+ret.getHeight());
	      }
	      
	      return ret;
	      
	    } catch (FileNotFoundException e) {
	     e.printStackTrace();
	    } 
	return null;
	}
	
	/**
	 * Reads src.getPath(), so src and dest need to be file-path Uris; the subsampled decode is
	 * scaled with scaleBitmap, written as PNG to dest, and both bitmaps are then recycled.
	 */
	public void scaleImage(Uri src, Uri dest, int newWidth, int newHeight, ScaleOption scaleOption, Context context){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
	  BitmapFactory.decodeFile(src.getPath(), options);
	  options.inSampleSize = calculateInSampleSize(options, newWidth, newHeight);
	  options.inJustDecodeBounds = false;
	  
	  Bitmap temp = BitmapFactory.decodeFile(src.getPath(), options);
	  // An undecodable source returns without touching dest or reporting anything.
	  if (temp == null) {
	    return;
	  }
	  Bitmap tempScaled = scaleBitmap(temp, newWidth, newHeight, scaleOption);
	  FileManager fm = new FileManager();
	  fm.writeBitmap2Png(tempScaled, dest.getPath(), context);
	  tempScaled.recycle();
	  temp.recycle();
	}
	
	/**
	 * Uses the ratio of the shorter side, then lowers odd results above 1 by one, so the decode
	 * stays at or above the target. E.g. 3000x2000 to 600x400 gives round(5), which becomes 4. A
	 * shorter side well under its target can round to 0.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int newWidth, int newHeight) {
	
  int inSampleSize = 1;
	final int height = options.outHeight;
	final int width = options.outWidth;
	
	// Subsampling only applies when the source is larger on some side; otherwise it decodes at
	// full size.
	if(height>newHeight || width>newWidth){
		if (width > height) {
			inSampleSize = Math.round((float) height / (float) newHeight);
		}
		else {
			inSampleSize = Math.round((float) width / (float) newWidth);
		}
	}
	
	if(inSampleSize > 1 && inSampleSize%2==1) 
	  inSampleSize--;

	return inSampleSize;
	}
	
	/**
	 * The stream is closed in finally even when decoding throws, and close errors are dropped;
	 * with inJustDecodeBounds set the decode returns null but fills in the sizes.
	 */
	private static Bitmap decodeFile(File f, BitmapFactory.Options o) throws FileNotFoundException {
		FileInputStream in = new FileInputStream(f);
		try {
			return BitmapFactory.decodeStream(in, null, o);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
	
	public static void printImageSize(String path){
      try {
      	
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only dimensions are read here, and any exception is swallowed.
        o.inJustDecodeBounds = true;
        o.inInputShareable = true;
        o.inPurgeable = true;
        
        BitmapFactory.decodeFile(path,o);
        
        LogManager.i("printImageSize", "bitmap:"+o.outWidth+"x"+o.outHeight);
        
      } catch (Exception e){
        
      }
  }
}

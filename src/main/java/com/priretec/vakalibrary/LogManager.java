/*
 * Routes log calls to android.util.Log at levels d, e, v, i and w. In the default TEXT mode each
 * message goes under one shared tag with the caller's tag prefixed in brackets; in TAG mode the
 * caller's tag is passed straight through. Mode and shared tag live in static fields, so a setter
 * call changes all logging that follows, from any caller.
 */
package com.priretec.vakalibrary;

import android.os.Debug;
import android.util.Log;

public class LogManager {

  public enum LogTagType {
    TEXT, TAG
  };
  
  public enum MethodType {
    d, i, e, w, v
  }
  
  private static LogTagType sLogTagType = LogTagType.TEXT;
  
  private static final MethodType[] sExcludeMethod = {
  };
  
  private static String sLogTag = "AoN";
  
  public static void setLogTagType(LogTagType logTagType) {
    sLogTagType = logTagType;
  }
  
  public static void setLogTag(String logTag) {
    // Stores a copy of the string; a null argument throws NullPointerException here.
    sLogTag = new String(logTag);
  }
  
  public static void d(String tag, String msg) {
  	if (canPrintLog(tag, MethodType.d)) {
      if (sLogTagType == LogTagType.TAG) {
        Log.d(tag, msg);
      }
      else {
        // d("ImageManager", "x") logs "[ImageManager] x" under tag "AoN" unless setLogTag changed
        // it.
        Log.d(sLogTag, String.format("[%s] %s", tag, msg));
      }
  	}
  }

  public static void e(String tag, String msg) {
  	if (canPrintLog(tag, MethodType.e)) {
      if (sLogTagType == LogTagType.TAG) {
        Log.e(tag, msg);
      }
      else {
        Log.e(sLogTag, String.format("[%s] %s", tag, msg));
      }
  	}
  }

  public static void e(String tag, String msg, Throwable tr) {
  	if (canPrintLog(tag, MethodType.e)) {
      if (sLogTagType == LogTagType.TAG) {
        Log.e(tag, msg, tr);
      }
      else {
        Log.e(sLogTag, String.format("[%s] %s", tag, msg), tr);
      }
  	}
  }

  public static void v(String tag, String msg) {
  	if (canPrintLog(tag, MethodType.v)) {
      if (sLogTagType == LogTagType.TAG) {
        Log.v(tag, msg);
      }
      else {
        Log.v(sLogTag, String.format("[%s] %s", tag, msg));
      }
  	}
  }
  
  public static void i(String tag, String msg) {
  	if (canPrintLog(tag, MethodType.i)) {
      if (sLogTagType == LogTagType.TAG) {
        Log.i(tag, msg);
      }
      else {
        Log.i(sLogTag, String.format("[%s] %s", tag, msg));
      }
  	}
  }
  
  public static void w(String tag, String msg) {
  	if (canPrintLog(tag, MethodType.w)) {
      if (sLogTagType == LogTagType.TAG) {
        Log.w(tag, msg);
      }
      else {
        Log.w(sLogTag, String.format("[%s] %s", tag, msg));
      }
  	}
  }
  
  public static void printMemoryAlloc(){
 	 // Logs native heap total, allocated and free bytes at verbose level, as "total: allocated /
 	 // free".
 	 LogManager.v("Memory", String.format("%d: %d / %d", Debug.getNativeHeapSize(), Debug.getNativeHeapAllocatedSize() , Debug.getNativeHeapFreeSize()));
  }
  
  private static boolean canPrintLog(String tag, MethodType methodType) {
    // Both arguments are ignored, so every level and tag is printed.
    return true;
  }
}

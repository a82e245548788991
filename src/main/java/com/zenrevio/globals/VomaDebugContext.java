/*
 * Writes log lines tagged with the calling method, source file and line, and gathers device,
 * memory and stack text for error reports. The public LogD/LogE wrappers and their AndReturnLog
 * twins each pass a fixed frame index to a private helper. That helper reads the current thread's
 * stack, strips this app's package prefix from the class name and writes through android.util.Log.
 * getDeviceInfoAndStackTrace joins a header string, getDeviceInfo and a throwable's trace. The
 * shared sContext from VomaContext supplies the package name, resources and system services, so it
 * must be set before these methods give full output.
 */
package com.zenrevio.globals;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

/**
 * 
 * VomaDebugContext is a class storing information used for debugging the application
 * <br>
 * 
 */
public class VomaDebugContext extends VomaContext {

	
	/**
	 * Logs and returns the caller's location, with no message.
	 */
	public static String LogDAndReturnLog() {
		return LogAndReturnLog(null, DEBUG_TAG, 4);
	}
	
	public static String LogDAndReturnLog(String msg) {
		return LogAndReturnLog(msg, DEBUG_TAG, 4);
	}
	
	public static String LogEAndReturnLog() {
		return LogAndReturnLog(null, ERROR_TAG, 4);
	}
	
	public static String LogEAndReturnLog(String msg) {
		return LogAndReturnLog(msg, ERROR_TAG, 4);
	}
	
	  /**
	   * Builds "Class.method, File (line): message" for the frame at stackIndex, logs it and
	   * returns it. Index 4 lands on the intended caller only while each public wrapper calls this
	   * helper directly; an extra call layer in between would report a different frame. This
	   * helper does not check sContext first: when it is null the package lookup throws, the catch
	   * logs a fixed line and an empty string is returned.
	   */
	  private static String LogAndReturnLog(String s, String TAG, int stackIndex) {
		  String debugStr = "";
	        try {
	        	// Gets the stack trace
				StackTraceElement [] stackTrace = Thread.currentThread().getStackTrace();
				// Forms debug string
				if(stackTrace != null && stackTrace.length > stackIndex) {
					// For app package a.b, the class a.b.ui.Foo becomes ui.Foo after the replace
					// below.
					String className = stackTrace[stackIndex].getClassName();
					// Fully qualified class name
					className = className.replace(sContext.getPackageName() + ".", "");
					String methodName = stackTrace[stackIndex].getMethodName();
					// Sourcefile name
					String fileName = stackTrace[stackIndex].getFileName();
					// Line number
					int lineNumber = stackTrace[stackIndex].getLineNumber();
					// Message string
					debugStr = className + "." + methodName + ", " + fileName + " (" + String.valueOf(lineNumber) + ")";
					// A null or empty message leaves only the location.
					if(s != null && s.length() > 0) {
					  debugStr += ": " + s;
					}
				    // Tags are compared by reference, so only the DEBUG_TAG and ERROR_TAG
				    // constants themselves produce output.
				    if(TAG == DEBUG_TAG) {
					    Log.d(DEBUG_TAG, debugStr);
				    }
				    else if(TAG == ERROR_TAG) {
					    Log.e(ERROR_TAG, debugStr);
				    }
				}
				else {
					// Show something in the log anyway... 
			    	  if(TAG == DEBUG_TAG) {
					    // When the stack is shorter than the index, debug calls still log the bare
					    // message, error calls log nothing, and the returned string stays empty.
					    if(s != null && s.length() > 0) 
					      Log.d(DEBUG_TAG, s);
					    else Log.d(DEBUG_TAG, "(no debug message)");
				      }
				}
			} catch (Exception ex) {
				Log.e(ERROR_TAG, "VomaDebugContext.LogAndReturnLog");
				ex.printStackTrace();
			}
			return debugStr;
	  }	
	  
	/**
	 * Log-only twins of the methods above, using the same fixed index 4 for the caller's frame.
	 */
	public static void LogD() {
		Log(null, DEBUG_TAG, 4);
	}
	
	public static void LogD(String msg) {
		Log(msg, DEBUG_TAG, 4);
	}
	
	public static void LogE() {
		Log(null, ERROR_TAG, 4);
	}
	
	public static void LogE(String msg) {
		Log(msg, ERROR_TAG, 4);
	}
	  
	  /**
	   * Formats the line the same way as LogAndReturnLog but does not return it. It returns
	   * silently while sContext is null, so calls made before VomaContext.init are dropped.
	   */
	  private static void Log(String s, String TAG, int stackIndex) {
	        try {
	        	if (sContext == null) {
	        		return;
	        	}
	        	// Gets the stack trace
				StackTraceElement [] stackTrace = Thread.currentThread().getStackTrace();
				// Forms debug string
				if(stackTrace != null && stackTrace.length > stackIndex) {
					String className = stackTrace[stackIndex].getClassName();
					// Fully qualified class name
					className = className.replace(sContext.getPackageName() + ".", "");
					String methodName = stackTrace[stackIndex].getMethodName();
					// Sourcefile name
					String fileName = stackTrace[stackIndex].getFileName();
					// Line number
					int lineNumber = stackTrace[stackIndex].getLineNumber();
					// Message string
					String debugStr = className + "." + methodName + ", " + fileName + " (" + String.valueOf(lineNumber) + ")";
					if(s != null && s.length() > 0) {
					  debugStr += ": " + s;
					}				   
				    if(TAG == DEBUG_TAG) {
					    Log.d(DEBUG_TAG, debugStr);
				    }
				    else if(TAG == ERROR_TAG) {
					    Log.e(ERROR_TAG, debugStr);
				    }
				}
				else {
					// Show something in the log anyway... 
			    	  if(TAG == DEBUG_TAG) {
					    if(s != null && s.length() > 0) 
					      Log.d(DEBUG_TAG, s);
					    else Log.d(DEBUG_TAG, "(no debug message)");
				      }
				}
			} catch (Exception ex) {
				Log.e(ERROR_TAG, "VomaDebugContext.Log");
				ex.printStackTrace();
			}
	  }
	  
	/**
	 * Builds one "NAME: value" line per field; if an exception occurs partway, the lines already
	 * added are kept and the exception is only printed.
	 */
	public static String getDeviceInfo() {
		String res = "";
		try {
			res += "BOARD: " + android.os.Build.BOARD + "\n";
			res += "BRAND: " + android.os.Build.BRAND + "\n";
			res += "DEVICE: " + android.os.Build.DEVICE + "\n";
			res += "DISPLAY: " + android.os.Build.DISPLAY + "\n";
			res += "FINGERPRINT: " + android.os.Build.FINGERPRINT + "\n";
			res += "HOST: " + android.os.Build.HOST + "\n";
			res += "ID: " + android.os.Build.ID + "\n";
			res += "MODEL: " + android.os.Build.MODEL + "\n";
			res += "PRODUCT: " + android.os.Build.PRODUCT + "\n";
			res += "TAGS: " + android.os.Build.TAGS + "\n";
			res += "TYPE: " + android.os.Build.TYPE + "\n";
			res += "USER: " + android.os.Build.USER + "\n";
		
			res += "CODENAME: " + android.os.Build.VERSION.CODENAME + "\n";
			res += "INCREMENTAL: " + android.os.Build.VERSION.INCREMENTAL + "\n";
			res += "RELEASE: " + android.os.Build.VERSION.RELEASE + "\n";
			res += "SDK: " + android.os.Build.VERSION.SDK + "\n";
			// Printed as height x width @ density.
			res += "DETECTED RESOLUTION: " + VomaDisplayContext.getDisplayHeight() + "x" + VomaDisplayContext.getDisplayWidth() + "@" + VomaDisplayContext.getDensityFactor() + "\n";
			
			res += "APPSTORE: " + AppStore + "\n";
			
			VomaPackageInfo currAppInfo = new VomaPackageInfo(sContext);
			res += currAppInfo.toString() + "\n";
			
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = 
				(ActivityManager) 
				VomaContext.sContext.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			// Byte counts are divided by 1048576 (1024 × 1024) with integer division, so
			// 3,221,225,472 bytes shows as 3072 MB and 1,048,575 bytes as 0 MB.
			long availableMegs = mi.availMem / 1048576L;
			res += "AVAILABLE MEMORY: " + String.valueOf(availableMegs) + " MB\n";

			res += "VM MEMORY (MAX): " + String.valueOf(java.lang.Runtime.getRuntime().maxMemory() / 1048576L) + " MB\n";
			res += "VM MEMORY (TOTAL): " + String.valueOf(java.lang.Runtime.getRuntime().totalMemory() / 1048576L) + " MB\n";
			res += "VM MEMORY (FREE): " + String.valueOf(java.lang.Runtime.getRuntime().freeMemory() / 1048576L) + " MB\n";
			res += "CPUS: " + java.lang.Runtime.getRuntime().availableProcessors() + "\n";
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return res;	
	}	
	
	  /**
	   * The resource header appears only when sContext is set. The throwable's class-and-message
	   * line appears only when its message is not null, while its frames are added whenever t is
	   * not null.
	   */
	  public static String getDeviceInfoAndStackTrace(Throwable t) {
			String res = "";
			if(VomaDebugContext.sContext != null) {
			    res += sContext.getText(R.string.errorDontDelete) + "\n\n";
			}
		    res += VomaDebugContext.getDeviceInfo() + "\n\n";
		    if(t != null) {
		    	String throwableClass = t.getClass().getName();
		    	String msg = t.getMessage();
		    	if(msg != null) {
		    		res += throwableClass + "\n" + msg + "\n\n";
		    	}
		    	res += VomaDebugContext.getStackTrace(t);
		    }
		    
	    	return res;
	  }
	
	
	  
	/**
	 * Lists every frame of the current thread, one per line, including this method's own frame and
	 * the frames of the stack call. trim drops the final newline, and an empty stack gives an
	 * empty string.
	 */
	static String getStackTrace() {
		String res = "";
		try {
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			if (stackTrace != null) {
				int l = stackTrace.length;
				if (l > 0) {
					for (int i = 0; i < l; i++) {
						res += stackTrace[i].toString() + "\n";
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return res.trim();
	}

	/**
	 * Lists a throwable's recorded frames the same way; a null throwable gives an empty string.
	 */
	static String getStackTrace(Throwable t) {
		String res = "";
		if (t != null) {
			try {
				StackTraceElement[] stackTrace = t.getStackTrace();
				if (stackTrace != null) {
					int l = stackTrace.length;
					if (l > 0) {
						for (int i = 0; i < l; i++) {
							res += stackTrace[i].toString() + "\n";
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return res.trim();
	}
	
	  
}

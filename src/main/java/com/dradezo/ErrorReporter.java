/*
 * Collects device and app details and posts exception reports to an error endpoint, both for
 * exceptions the app catches itself and for uncaught ones. One shared instance is created through
 * getInstance, and its constructor installs it as the default uncaught-exception handler while
 * keeping the previous handler to chain to. The static sending flag lets only one report out every
 * ten seconds. RecoltInformations gathers the device details lazily the first time a report needs
 * them, and local file copies are written when writeLocal is on.
 */
package com.dradezo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ErrorReporter implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler PreviousHandler;
	private static ErrorReporter S_mInstance;
	private Context CurContext;
	/**
	 * Set while a report is in flight and cleared by a background thread ten seconds later;
	 * reports arriving in between are dropped.
	 */
	private static boolean sending =false;
	/**
	 * True once the previous handler has been called; a later uncaught exception then exits the
	 * process instead.
	 */
	private static boolean stackSent=false;
	String PhoneModel;
	String AndroidVersion;
	String Board;
	String Brand;
	String Device;
	String Display;
	String FingerPrint;
	String Host;
	String ID;
	String Model;
	String Product;
	String Tags;
	long Time;
	String Type;
	String User;
	String VersionName;
	String PackageName;
	String FilePath;
	String androidId;
	Throwable mE;
    Thread mT;
    String url;
    String sLocale;
    String tCountry;
    SimpleDateFormat sdf;
    /**
     * Off by default; when set, each sent report also gets its own file under the logs folder.
     */
    static boolean writeLocal=false;
	
	
	public long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free bytes on the data partition, computed as available blocks times block size; 1000
		// blocks of 4096 bytes give 4096000.
		return availableBlocks * blockSize;
	}
	
	public long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}
	
	public void RecoltInformations(Context context)
	{
		// Informations about the application
		try
		{
		androidId =  android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		// Informations about the application
		pi = pm.getPackageInfo(context.getPackageName(), 0);
		VersionName = pi.versionName;
		PackageName = pi.packageName;
		PhoneModel = android.os.Build.MODEL;
		AndroidVersion = android.os.Build.VERSION.RELEASE;
		Board = android.os.Build.BOARD;
		Brand = android.os.Build.BRAND;
		Device = android.os.Build.DEVICE;
		Display = android.os.Build.DISPLAY;
		FingerPrint = android.os.Build.FINGERPRINT;
		Host = android.os.Build.HOST;
		ID = android.os.Build.ID;
		Model = android.os.Build.MODEL;
		Product = android.os.Build.PRODUCT;
		Tags = android.os.Build.TAGS;
		Time = android.os.Build.TIME;
		Type = android.os.Build.TYPE;
		User = android.os.Build.USER;
		Locale dL = Locale.getDefault();
		sLocale = dL.toString();
		
		TelephonyManager teleMgr=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM country may be an empty string when no SIM is present, and AdLoader sends that
		// as xx.
		if (teleMgr != null)
			tCountry = teleMgr.getSimCountryIso();  
		else
			tCountry = "xx";
		}
		catch (Exception e)
		{
			sendToServer(e, Utils.APP_CODE + ".RecoltInformations");
		}
	}
	
	public String CreateInformationString()
	{
		RecoltInformations(CurContext);
		
		String ReturnVal = "";
		ReturnVal += "Version : " + VersionName;
		ReturnVal += "\n";
		ReturnVal += "Package : " + PackageName;
		ReturnVal += "\n";
		ReturnVal += "FilePath : " + FilePath;
		ReturnVal += "\n";
		ReturnVal += "Phone Model :" + PhoneModel;
		ReturnVal += "\n";
		ReturnVal += "Android Version : " + AndroidVersion;
		ReturnVal += "\n";
		ReturnVal += "Board : " + Board;
		ReturnVal += "\n";
		ReturnVal += "Brand : " + Brand;
		ReturnVal += "\n";
		ReturnVal += "Device : " + Device;
		ReturnVal += "\n";
		ReturnVal += "Display : " + Display;
		ReturnVal += "\n";
		ReturnVal += "Finger Print : " + FingerPrint;
		ReturnVal += "\n";
		ReturnVal += "Host : " + Host;
		ReturnVal += "\n";
		ReturnVal += "ID : " + ID;
		ReturnVal += "\n";
		ReturnVal += "Model : "+ Model;
		ReturnVal += "\n";
		ReturnVal += "Product : " + Product;
		ReturnVal += "\n";
		ReturnVal += "Tags : " + Tags;
		ReturnVal += "\n";
		ReturnVal += "Time : "+ Time;
		ReturnVal += "\n";
		ReturnVal += "Type : " + Type;
		ReturnVal += "\n";
		ReturnVal += "User : " + User;
		ReturnVal += "\n";
		ReturnVal += "Total Internal memory : " + getTotalInternalMemorySize();
		ReturnVal += "\n";
		ReturnVal += "Available Internal memory : " + getAvailableInternalMemorySize();
		ReturnVal += "\n";
		
		return ReturnVal;
	}

	public String getReportString(Throwable e)
	{
		String Report = "";
		Date CurDate = new Date();
		Report += "Error Report collected on : " + CurDate.toString();
		Report += "\n";
		Report += "\n";
		Report += "Informations :";
		Report += "\n";
		Report += "==============";
		Report += "\n";
		Report += "\n";
		Report += CreateInformationString();
		
		Report += "\n\n";
		Report += "Stack : \n";
		Report += "======= \n";
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();
		Report += stacktrace;
		
		Report += "\n";
		Report += "Cause : \n";
		Report += "======= \n";
		
		// Getting the Cause of the Exception
		Throwable cause = e.getCause();
		// The shared StringWriter is emptied before each cause, so every pass appends only that
		// cause's trace.
		while (cause != null) {
			((StringWriter) result).getBuffer().setLength(0);
			cause.printStackTrace(printWriter);
			Report += result.toString();
			cause = cause.getCause();
		}
		printWriter.close();
		Report += "****  End of current Report ***";
		return Report;
	}
	
	private String getFileName(String fdes) {
		if (PhoneModel == null)
			RecoltInformations(CurContext);
		// Produces names such as desc-APP-xx-en_US-093015; the time stamp carries no date and uses
		// a 12-hour clock.
		String fmt = "{desc}-" +Utils.APP_CODE + "-" + tCountry + "-" + sLocale + "-" + sdf.format(new Date())  ;
		return fmt.replace("{desc}", fdes );
	}
	
	
	public ErrorReporter(Context context)
	{
		CurContext = context;
		sdf=new SimpleDateFormat("hhmmss");
    	url = "http://www.lockapp-server.example/error.php";
    	// The previous handler is kept so that uncaught exceptions still reach it after the report
    	// is sent.
    	PreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
    	Thread.setDefaultUncaughtExceptionHandler(this); 			
	}
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		mT = t;
		mE = e;
		if (e != null)
			{
			sendToServer(e, null);
			// give it some time
			try {
				// The post runs asynchronously, so the crashing thread waits four seconds to give
				// it time before the process goes down.
				Thread.sleep(4000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			}
		if (stackSent)
			System.exit(0);
		else
			{
			stackSent=true;
			PreviousHandler.uncaughtException(mT, mE);		
			}
    }
	
	public void writeLocal(Throwable e, String fdes) 
	{
		// write to a file	
		File errFile=new File(CurContext.getExternalFilesDir("")  + "/logs", getFileName(fdes));
		// Creates the logs folder on first use; write failures are ignored, and the file is
		// overwritten rather than appended.
		if (!errFile.getParentFile().exists()) 
			errFile.getParentFile().mkdirs();
		try
			{
			Utils.writeStringToFile(errFile, Log.getStackTraceString(e),false);
			}
		catch (Exception ex)
			{
			
			}
	}
	
	public void writeToLog(String log) 
	{
		// write to a file	
		File logDir=CurContext.getExternalFilesDir("");
		if (!logDir.exists()) 
			{
			logDir.mkdirs();
			}
		File logFile = new File(logDir, "log.txt");
		// Each entry is the hhmmss stamp, a tab, the text and CRLF, appended to log.txt.
		String log1  = sdf.format(new Date()) + "\t" + log + "\r\n";
		try
			{
			Utils.writeStringToFile(logFile, log1,true);
			}
		catch (Exception ex)
			{
			
			}
	}	
	
	public void sendToServer(final Throwable e, String fdes) 
	{
		if (!sending)
		{
			// Set before gathering device details, so a failure inside RecoltInformations, which
			// reports through this method, returns at once instead of recursing.
			sending=true;
			if (writeLocal)
				writeLocal(e,fdes);
			if (PhoneModel == null)
				RecoltInformations(CurContext);
		// we send post to server
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("app", Utils.APP_CODE));
		nvps.add(new BasicNameValuePair("id", androidId));
		nvps.add(new BasicNameValuePair("android", AndroidVersion));
		nvps.add(new BasicNameValuePair("version", VersionName));
		nvps.add(new BasicNameValuePair("model", PhoneModel));
		nvps.add(new BasicNameValuePair("ex", e.toString()));
		// Caught exceptions carry a method label and a bare stack trace. Without a label, as from
		// uncaughtException, the full report with device details and causes is sent.
		if (fdes != null)
			{
			nvps.add(new BasicNameValuePair("method",  fdes));
			nvps.add(new BasicNameValuePair("stack", Log.getStackTraceString(e)));
			}
		else
			nvps.add(new BasicNameValuePair("stack", getReportString(e)));
		Utils u = new Utils();
		u.new GetFromServer(nvps, null).execute("http://www.lockapp-server.example/error.php");
		Thread background = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				try
				{
				// allow the next report after 10 seconds
				Thread.sleep(10000);
				sending=false;
				} catch (Exception et) { }
			}
		});
		background.start();
		}
	}

	
	
	public static ErrorReporter getInstance(Context ctx) 
	{
	    	// Built from the application context, so the shared instance does not hold on to an
	    	// activity; whichever caller comes first creates it.
	    	if (S_mInstance == null)
	    		S_mInstance = new ErrorReporter(ctx.getApplicationContext());
	    return S_mInstance;
	}

}

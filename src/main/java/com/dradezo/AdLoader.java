/*
 * Picks and builds one banner ad view from a weighted, pipe-separated config kept in preferences,
 * and refreshes that config from a server in the background. getAdView starts the refresh once the
 * stored config is older than AD_MINS minutes, then rolls a random number against the stored lines
 * and passes the chosen network's code to one of the per-network builders. The server's reply
 * comes back through run, which saves it with a new timestamp for later calls. Each builder
 * reports its own failure and returns null, and getAdView then falls back to a default banner.
 */
package com.dradezo;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.inmobi.monetization.IMBanner;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AdLoader implements MyRunnable
	{
	/**
	 * Age in minutes after which the ad config is fetched again.
	 */
	private static int AD_MINS = 15;
	private static String AD_CONFIG_URL = "http://www.lockapp-server.example/adconfig8.php";
	Activity ctx;
	ErrorReporter er;
	private String pkgName;
	/**
	 * Position field of the last matched config line; it keeps its old value when no line matches
	 * or parsing fails.
	 */
	private int _pos;
	/**
	 * Fallback config in the same line format the server sends, percentage|network|code|position;
	 * with 100 as its threshold this line is always selected.
	 */
	public static String AD_DEFAULT = "100|mobfox|YOUR_MOBFOX_PUBLISHER_ID|-1";
	
	
	public AdLoader(Activity _ctx)
		{
			ctx = _ctx;
			er = ErrorReporter.getInstance(ctx);
			pkgName = ctx.getPackageName();
		}
	
	public int getPos()
		{
			return _pos;
		}
	
	
	public View getAdView(boolean walled)
		{
			View adView = null;
			float mins = (System.currentTimeMillis() - MyPreferences.getAdTime(ctx)) / 60000F;
			// The fetch is asynchronous, so this call still uses the old stored config. The
			// timestamp only moves when run saves a valid reply, so every call until then starts
			// another request.
			if (mins > AD_MINS)
				{
					// get the new ad config
					er.RecoltInformations(ctx);
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					// An empty SIM country is sent as xx.
					String country = er.tCountry.equals("") ? "xx" : er.tCountry;
					nvps.add(new BasicNameValuePair("country", country));
					nvps.add(new BasicNameValuePair("app", Utils.APP_CODE));
					nvps.add(new BasicNameValuePair("pkg", pkgName));
					Utils u = new Utils();
					u.new GetFromServer(nvps, this).execute(AD_CONFIG_URL);
				}
			String adStr = MyPreferences.getAdPref(ctx);
			if (adStr.equals("") || !adStr.contains("|"))
				adStr = AD_DEFAULT;
			
			String[] parts;
			String network = "";
			String code = "";
			String[] lines = adStr.split("\n");
			System.gc();
			try
			{
				double dice = Math.random() * 100;
				for (String line : lines)
					{
						parts = line.split("\\|");
						// A line with fewer than four fields or a non-numeric number throws, which
						// is reported and leaves adView null for the fallback.
						int percentage = Integer.parseInt(parts[0]);
						if (dice <= percentage)
							{
								network = parts[1];
								code = parts[2];
								_pos = Integer.parseInt(parts[3]); 
								break;
							
							}
					}
				if (network.equals("inmobi"))
					adView = getInMobiAdView(code);
				else if (network.equals("airpush"))
					adView = getAirPushAdView("");
				else if (network.equals("airpush2") )
					adView = getAirPushAdView2("");	
				else if (network.equals("mobfox"))
					adView = getMobfoxAdView(code);
				else if (network.equals("mediation") || network.equals("admob"))
					adView = getGoogleAdView(code);
				else
					adView = getMobfoxAdView(Utils.AD_CODE);
				
				
			} catch (Exception e)
			{
				er.sendToServer(e, Utils.APP_CODE + ".getAdView");
			}
			if (adView == null)
				adView = getMobfoxAdView(Utils.AD_CODE);
			return adView;
		}
	
	public View getGoogleAdView(String code)
		{
		AdView adView = null;
		try
		{
		    adView = new AdView(ctx);
		    adView.setAdSize(AdSize.BANNER); 
		    adView.setAdUnitId(code);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest); 
		} catch (Exception e)
		{
			er.sendToServer(e, Utils.APP_CODE + ".getGoogleAdView");
			adView = null;
		}
		return adView;
		}
	
	public View getInMobiAdView(String code)
	{
	IMBanner banner = null;
	try
	{
		banner = new IMBanner(ctx, code, getOptimalSlotSize());
		banner.loadBanner();
	} 
	catch (Exception e)
	{
		er.sendToServer(e, Utils.APP_CODE + ".getInMobiAdView");
		banner = null;
	}
	return banner;
	}
	
	/**
	 * Returns the id of the largest slot whose dp size, scaled by density, fits the screen. At
	 * density 2.0 and 1080 pixels wide, 728x90 needs 1456 pixels of width and fails, while 468x60
	 * needs 936x120 and gives 12.
	 */
	public Integer getOptimalSlotSize() {
	    Display display =((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
	    double density = metrics.density;
	    double width = metrics.widthPixels;
	    double height = metrics.heightPixels;

	    // slot id, width, height - largest first
	    int[][] maparray={{11,728,90},    // Leaderboard (728x90)
	    		                  {12,468,60},    // Full Banner (468x60)
	    		                  {15,320,50},    // Banner (320x50)
	    		                  };
	    for (int i = 0; i < maparray.length; i++) {
	        if (maparray[i][1] * density <= width && maparray[i][2] * density <= height) {
	        	return maparray[i][0];
	            
	        }
	    }
	    return 15; // default to the 320x50 banner
	}
	
	
	public View getMobfoxAdView(String code)
		{
	    com.adsdk.sdk.banner.AdView adView = null;
		try
		{
			adView = new com.adsdk.sdk.banner.AdView(ctx, "http://my.mobfox.com/request.php", code, true, true); 
			adView.setAdspaceHeight(50);
		} 
		catch (Exception e)
		{
		er.sendToServer(e, Utils.APP_CODE + ".getMobfoxView");
		adView = null;
		}
		return adView;
		}
	
	public View getAirPushAdView(String code)
	{
    com.haqnoffn.uswiopou165029.AdView adView = null;
	try
	{
		adView = new com.haqnoffn.uswiopou165029.AdView(ctx, "inappad", "inline", false, false, "fade");
	} 
	catch (Exception e)
	{
	er.sendToServer(e, Utils.APP_CODE + ".getAirPushView");
	adView = null;
	}
	
	return adView;
	}
	
	public View getAirPushAdView2(String code)
	{
    com.donlfythg.vdasdonbj165573.AdView adView = null;
	try
	{
		adView = new com.donlfythg.vdasdonbj165573.AdView(ctx, "inappad", "inline", false, false, "fade");
	} 
	catch (Exception e)
	{
	er.sendToServer(e, Utils.APP_CODE + ".getAirPushView2");
	adView = null;
	}
	
	return adView;
	}
	
	/**
	 * Only the first line is checked for exactly four fields before the whole reply replaces the
	 * stored config and resets the refresh clock. A null reply keeps the old config and time, so
	 * the next getAdView asks again.
	 */
	@Override
	public void run(String response)
		{
           // got the payload, lets parse it
				if (response != null)
					{
						// update ad pref
						String[] lines = response.split("\n");
						if (lines.length > 0)
							{
							if (lines[0].split("\\|").length == 4)
								{
									MyPreferences.setAdTime(ctx, System.currentTimeMillis());
									MyPreferences.setAdPref(ctx, response);									
								}
							}						
					}
			
		}

	}

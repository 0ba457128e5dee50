/*
 * Gives a coarse device location and turns coordinates into a place name over HTTP. getLocations
 * picks a provider with low-accuracy, low-power criteria and returns its last known fix after
 * briefly registering a shared listener. getAddress fetches a JSON reply for a longitude and
 * latitude pair, decodes it as GBK and returns the name of the first result whose dtype is "AD".
 * The two methods share no state except that listener.
 */
package cn.lm.sdk.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtil {
	/**
	 * One listener shared by all calls; each getLocations call registers and removes it within the
	 * same call.
	 */
	private static LocationListener  locationListener = new EmptyLocationListener();
	
	/**
	 * 返回位置信息
	 * @param context 上下文
	 * @return
	 */
	public static Location getLocations(final Context context){
		Location location = null;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);  
		
		Criteria criteria = new Criteria();    
        criteria.setAccuracy(Criteria.ACCURACY_COARSE); 	//低精度
        criteria.setAltitudeRequired(false);      			//不需要高度信息  
        criteria.setBearingRequired(false);       			//不需要方位信息   
        criteria.setCostAllowed(true);        			//允许产生资费  
        criteria.setPowerRequirement(Criteria.POWER_LOW);    //低功耗
        criteria.setSpeedRequired(false);
        
        // With enabledOnly false, a disabled provider can still be chosen.
        String provider = locationManager.getBestProvider(criteria, false);     //获取最佳定位提供者  
        if(TextUtils.isEmpty(provider)){
        	return null;
        }
        location =  locationManager.getLastKnownLocation(provider);
        // No cached fix means null without ever requesting updates.
        if(location==null){
        	return null;
        }
        
       // Updates are requested and removed in the same call, and the second getLastKnownLocation
       // read is returned with no wait for a callback. Without location permission these calls
       // throw SecurityException, which is not caught here.
       locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
       Location locations = locationManager.getLastKnownLocation(provider);
       locationManager.removeUpdates(locationListener);
        
		return locations;
	}
	
	public  static String getAddress(double longitude,double  latitude)
	{
		String city = null;
		// %s formats each double with Double.toString, longitude before latitude, e.g. 116.4 and
		// 39.9 give "116.4,39.9".
		String path = String.format("http://ugc.map.soso.com/rgeoc/?lnglat=%s,%s&reqsrc=wb", longitude, latitude);
		InputStream is = null;
		ByteArrayOutputStream baos =  null;
		int len =0;
		byte[] buffer = new byte[1024];
		try {
			URL url  =  new URL(path);
			HttpURLConnection conn  =  (HttpURLConnection)url.openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			
			is  =  conn.getInputStream();
			baos  =  new  ByteArrayOutputStream();
			

			while ((len  =  is.read(buffer))!=-1){
				baos.write(buffer,0,len);
			}
			// The reply bytes are decoded as GBK, not UTF-8.
			String json =  new String(baos.toByteArray(),"gbk");
			
			JSONObject rootObject  =  new  JSONObject(json);
			JSONObject detailObject = rootObject.getJSONObject("detail");
			JSONArray adDetails  = detailObject.getJSONArray("results");
			// Scans detail.results in order and stops at the first entry whose dtype is "AD". city
			// stays null if none match, a key is missing or the request fails, since every
			// exception is caught below.
			for  ( int  i  =  0 ; i < adDetails.length(); i++){
				JSONObject adDetail =  adDetails.getJSONObject(i);
				String type  =  adDetail.getString("dtype");
				if  ( "AD".equals(type)){
					city =  adDetail.getString("name");
					break ;
				}
			}			
		
		} catch (IOException e) {
			e.printStackTrace();
		}catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(baos!=null){
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return city;
	}
}

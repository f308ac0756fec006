/*
 * Turns a timestamp string of the form yyyy-MM-dd HH:mm:ss into display text. Locale.KOREA gets a
 * dotted year-first pattern and any other locale gets day, month name, year, each with or without
 * the time. getNormalDateData parses the string to epoch milliseconds and getDateForamt formats
 * that value.
 */
package com.calnobex.app.helper;

import android.annotation.SuppressLint;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocaleManager{
    @SuppressLint("SimpleDateFormat")
	public static String getDateForamt(Locale locale,String dateData,boolean timeDisplay){
    	String Format = null;
    	if(timeDisplay){
    		// Only an exact ko_KR match selects the dotted pattern. The locale argument picks the
    		// pattern only; the formatter itself uses the default locale and time zone, so month
    		// names follow the device.
    		if(locale.equals(Locale.KOREA)){
	    		SimpleDateFormat averageformatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	    		Format = averageformatter.format(getNormalDateData(dateData));
	    	}else{
	    		SimpleDateFormat averageformatter = new SimpleDateFormat("d MMM yyyy HH:mm:ss");
	    		Format = averageformatter.format(getNormalDateData(dateData));
	    	}
	    }else{
	    	if(locale.equals(Locale.KOREA)){
	    		SimpleDateFormat averageformatter = new SimpleDateFormat("yyyy.MM.dd");
		    	Format = averageformatter.format(getNormalDateData(dateData));
		    }else{
		    	SimpleDateFormat averageformatter = new SimpleDateFormat("d MMM yyyy");
		    	Format = averageformatter.format(getNormalDateData(dateData));
		    }
	    	
	    }

    	return Format;
    }
    
    @SuppressLint("SimpleDateFormat")
	public static long getNormalDateData(String dateString){
    	
    	SimpleDateFormat force = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	// The string must match this pattern: on failure this parse returns null, and getTime then
    	// throws NullPointerException.
    	Date date = force.parse(dateString, new ParsePosition(0));

    	return date.getTime();
    	
    }
}

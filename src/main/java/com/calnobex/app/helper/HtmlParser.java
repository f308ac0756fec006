/*
 * Fetches a web page and pulls an image address out of it with the Jericho parser. The page is
 * opened with a 10-second connect timeout and a 5-second read timeout, and a 301, 302 or 303
 * response is followed by hand to its Location. The site is chosen by substring, and a rule for
 * that site picks the image URL. Any exception is caught and logged, the connection is
 * disconnected in finally, and null comes back whenever no rule produces a result.
 */
package com.calnobex.app.helper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

public class HtmlParser {

	private static final String twitpic = "twitpic";
	private static final String twitter = "twitter.com";
	private static final String instagram = "instagram";
	private static final String yfrog = "yfrog";

	private static String findImageAddress(String urlAddress,String twitId) {
		String pageContents = null;
		URL url;
		
		Logging.show("urlAddress : " + urlAddress);
		
		// Sets the process-wide default for every HttpURLConnection, not just this one.
		HttpURLConnection.setFollowRedirects(true);
		
		HttpURLConnection huc = null;
		try {
			url = new URL(urlAddress.trim());
			huc = (HttpURLConnection) url.openConnection();
			huc.setInstanceFollowRedirects(true);
			if (huc != null) {
				huc.setConnectTimeout(10 * 1000); // 10 seconds
				huc.setReadTimeout(5 * 1000); // 5 seconds
				huc.setUseCaches(false);
				huc.setRequestProperty("User-Agent", "desktop");
			}
			
			boolean redirect = false;
			
			// Built-in redirect following does not cross protocols, such as http to https, so 3xx
			// codes are checked here. Only one hop is followed, and the status of the second
			// connection is not examined.
			int status = huc.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				if (status == HttpURLConnection.HTTP_MOVED_TEMP
					|| status == HttpURLConnection.HTTP_MOVED_PERM
					|| status == HttpURLConnection.HTTP_SEE_OTHER)
				redirect = true;
			}
			String newUrl = null;
			if (redirect) {
				// get redirect url from "location" header field
				newUrl = huc.getHeaderField("Location");

				huc.disconnect();
				huc = (HttpURLConnection) new URL(newUrl).openConnection();
				huc.setConnectTimeout(10 * 1000);
				huc.setReadTimeout(5 * 1000);
				huc.setUseCaches(false);
				huc.addRequestProperty("User-Agent", "desktop");
				Logging.show("newUrl : " + newUrl);
			}
			
			Source source = new Source(huc);
			
			source.fullSequentialParse();
			
			String comPareString;
			
			// After a redirect the target URL decides the site; otherwise the whole page text is
			// searched, so a page that merely mentions a site name matches. The checks run in
			// order, so twitpic wins over twitter.com.
			if(newUrl != null){
				comPareString = newUrl;
			}else{
				comPareString = source.toString(); 
			}
			
			Element element;
			List<Element> div;
			Logging.show("comPareString : "+comPareString);
			if(comPareString.contains(twitpic)){
				Logging.show("Current Site : "+twitpic);
				div = source.getAllElements("div");
				for(int i=0;i<div.size();i++){
					element = div.get(i);
					String className = element.getAttributeValue("id");
					if(className != null){
						if(className.equals("media")){
							List<Element> img = element.getAllElements("img");
							Logging.show("img size : "+img.size());
							// Takes the third img inside the div whose id is "media". With fewer
							// than three, get throws and the catch makes the method return null.
							element = img.get(2);
							Logging.show(element.getAttributeValue("src"));
							return element.getAttributeValue("src");
						}
					}
				}
				
			}else if(comPareString.contains(twitter)){
				Logging.show("Current Site : "+twitter);
				StringBuilder sb = new StringBuilder();
				List<Element> img = source.getAllElements("img");
				for(int i=0;i<img.size();i++){
					element = img.get(i);
					String className = element.getAttributeValue("class");
					String src = element.getAttributeValue("src");
					// Keeps each img that has a src but no class, drops ":large" and joins the
					// results with commas. For example, "a.jpg:large" and "b.jpg" give
					// "a.jpg,b.jpg" once the substring below cuts the trailing comma.
					if(className == null&&src != null){
						Logging.show("src["+i+"] : "+src);
						//media에 대한 변경
						sb.append(src.replace(":large", "")+",");
					}
				}
				
				String returnUrl = sb.toString();
				String result = returnUrl.substring(0, returnUrl.length()-1 );
				Logging.show("returnUrl : "+result);
				return result;
			}else if(comPareString.contains(instagram)){
				Logging.show("Current Site : "+instagram);
				// Returns the content of the first meta tag whose property is og:image.
				div = source.getAllElements("meta");
				for(int i=0;i<div.size();i++){
					element = div.get(i);
					String className = element.getAttributeValue("property");
					if(className != null){
						if(className.equals("og:image")){
							Logging.show(element.getAttributeValue("content"));
							return element.getAttributeValue("content");
						}
					}
				}
				
			}else if(comPareString.contains(yfrog)){
				Logging.show("Current Site : "+yfrog);
				
			}else{
				Logging.show("Current Site : null");
			}
		}catch(Exception e){
			Logging.show("Exception : "+e.toString());
		}finally{
			if (huc != null) huc.disconnect();
		}
		// pageContents is never assigned, so this returns null.
		return pageContents;
	}

	public static String findImageAdddressFromHTML(String urlAddress,String twitId) {
		return findImageAddress(urlAddress,twitId);
	}

}

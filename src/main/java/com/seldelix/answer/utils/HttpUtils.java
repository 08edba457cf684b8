/*
 * Sends form POST and plain GET requests through one shared Apache HttpClient and wraps them for
 * the app's submit calls. getRequest and postRequest return the response body as a string on
 * status 200 and null otherwise, and network errors propagate as exceptions. Each instance method
 * fills a map with the field names the server expects and hands it to postRequest with the
 * caller's URL.
 */
package com.seldelix.answer.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

    public static final String BASE_URL = "http://192.168.1.20:8808/auction/android/";
    /**
     * Shared by every request in the class; a DefaultHttpClient keeps state such as cookies
     * between calls.
     */
    public static HttpClient httpClient = new DefaultHttpClient();
    public static String getRequest(String url) throws Exception {
        String result = "";
        HttpGet request = new HttpGet(url);
        HttpResponse response = httpClient.execute(request);// 发送请求
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)// 判断是否请求成功
            result = EntityUtils.toString(response.getEntity());
        else
            result = null;
        return result;

    }
    public static String postRequest(String url, Map<String, String> rawParams)
            throws Exception {
        String result = "";
        HttpPost post = new HttpPost(url);
        // 创建参数队列
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Each map entry becomes one form field, in HashMap iteration order, which is not fixed.
        for (String key : rawParams.keySet()) {
            params.add(new BasicNameValuePair(key, rawParams.get(key)));
        }
        // Values are URL-encoded as UTF-8, so Chinese text in titles and content survives the form
        // body.
        post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        HttpResponse response = httpClient.execute(post);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            result = EntityUtils.toString(response.getEntity());
        } else {
            result = null;
        }
        return result;
    }
    
    /**
	 * @function:问题网络链接合并成一个post    
	 */
   public String query(String username,String IMIE, String titel, String cid, String scid, String tcid, String Context,String pric,String Time,String the2cpass,String url) throws Exception{
      	
    	  // Keys are sent exactly as written: Title and Context are capitalised while cid, scid
    	  // and tcid are not.
    	  Map<String, String> map = new HashMap<String, String>();
    	  
          map.put("username", username);
          map.put("IMIE", IMIE);
          map.put("Title", titel);
          map.put("cid", cid);
          map.put("scid", scid);
          map.put("tcid", tcid);
          map.put("Context", Context);
          map.put("pric", pric);
          map.put("Time", Time);
          map.put("the2cpass", the2cpass);
    	  
          System.out.println(url);
    
          // new String on a null result throws NullPointerException, so a non-200 reply reaches
          // the caller as an exception rather than as null.
          return new String(postRequest(url, map));
      }
    
    /**
   	 * @function:问题网络链接合并成一个post    
   	 */
      public String querynimn(String username,String IMIE, String titel, String cid, String scid, String tcid, String Context,String pric,String Time,String email,String url) throws Exception{
      	
    	  // Same fields as query except the last, which is email instead of the2cpass.
    	  Map<String, String> map = new HashMap<String, String>();
    	  
          map.put("username", username);
          map.put("IMIE", IMIE);
          map.put("Title", titel);
          map.put("cid", cid);
          map.put("scid", scid);
          map.put("tcid", tcid);
          map.put("Context", Context);
          map.put("pric", pric);
          map.put("Time", Time);
          map.put("email", email);
          
    
          return new String(postRequest(url, map));
      }
      
      /**
    	 * @function:回答网络链接合并成一个post    
    	 */
       public String getUploading(String id, String IMIE, String username, String Context,String url) throws Exception{
       	
     	  Map<String, String> map = new HashMap<String, String>();
     	  // The id argument is sent under the key askid.
     	  map.put("askid",id);
     	  map.put("IMIE",IMIE);
     	  map.put("username",username);
     	  map.put("Context",Context);
     	  
     	  System.out.println(url);
           return new String(postRequest(url, map));
       }
       
       /**
    	 * @function:补充回答  
    	 */
       public String getReplenishUploading(String username,String id,String type , String Context,String url) throws Exception{
          	
     	  // type is forwarded unchanged alongside the id, and its value is not checked here.
     	  Map<String, String> map = new HashMap<String, String>();
     	  map.put("username",username);
     	  map.put("id",id);
     	  map.put("type",type);
     	  map.put("Context",Context);
     	  
     	  System.out.println(url);
           return new String(postRequest(url, map));
       }
       
   }

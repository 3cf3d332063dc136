/*
 * Sends a form as an HTTP POST to one URL and returns the response body as text, then scans
 * successful store-list replies to update local store records. Fields are collected with setData,
 * or setBuildData for file paths, and the public containsData flag chooses between a multipart
 * body and a URL-encoded one. onPostExecute parses the reply and hands each store object to
 * UpdateManager before passing the result to the parent class.
 */
package com.ixrotra.lys.network;

import com.ixrotra.lys.database.UpdateManager;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class OnlineRequest extends RequestNetwork {
    private HttpClient httpClient = null;
    private HttpPost httpPost = null;
    private List<NameValuePair> data = new ArrayList<NameValuePair>();
    private List<String> buildData = new ArrayList<String>();
    public boolean containsData = false;
    
    public OnlineRequest(final String a_url) {
        httpClient = new DefaultHttpClient();
        httpPost = new HttpPost(a_url);
    }
    
    /**
     * 
     * BasicNameValuePair : A single name-value parameter for a text string body.
     * 
     */
    public void setData(final String a_name, final String a_value) {
    	data.add(new BasicNameValuePair(a_name, a_value));
    }
    
    /**
     * Names added here are treated as file paths when containsData is true; clearData keeps them,
     * so a later field with the same name is still sent as a file.
     */
    public void setBuildData(final String a_name, final String a_value) {
        setData(a_name, a_value);
        buildData.add(a_name);
    }
    
    public void clearData() {
    	data.clear();
    }
    
    @Override
	protected String executeRequest() throws Exception {
    	HttpEntity entity = null;
    	
    	// In multipart mode, file fields with an empty path and text fields with a null value are
    	// left out; otherwise every pair, file paths included, is sent as UTF-8 form text.
    	if (containsData) {
            MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            for (NameValuePair contentData : data) {
                if (buildData.contains(contentData.getName())) {
                    if (!contentData.getValue().isEmpty()) {
                        mpEntity.addPart(contentData.getName(), new FileBody(new File(contentData.getValue())));
                    }
                } else {
                	if (contentData.getValue() != null) {
                		mpEntity.addPart(contentData.getName(), new StringBody(contentData.getValue(), Charset.forName("UTF-8")));
                	}
                }
            }
            entity = mpEntity;
        } else {
            entity = new UrlEncodedFormEntity(data, "UTF-8");
        }
        
        httpPost.setEntity(entity);
        HttpResponse httpResponse = httpClient.execute(httpPost, new BasicHttpContext());
        return EntityUtils.toString(httpResponse.getEntity());
	}
    
    @Override
    protected void onPostExecute(String result) {
    	try {
    		JSONObject obj = new JSONObject(result);
    		if (obj.getString("RESULT").equalsIgnoreCase("NO_ERROR")) {
    			String[] resultList = {"STORE_BY_CATEGORIE", "STORE_BY_RANDOM", "STORE_BY_WORDS"};
    			List<String> typeList = Arrays.asList(resultList);
    			if (typeList.contains(obj.getString("TYPE"))) {
    				obj.remove("RESULT");
    				obj.remove("TYPE");
    				
    				// After RESULT and TYPE are removed, stores are expected under keys "0", "1"
    				// and so on, so two stores give length 2 and keys "0" and "1". A missing key
    				// throws and ends the loop, keeping the updates already made.
    				for (Integer key = 0; key < obj.length(); key++) {
    					JSONObject store = obj.getJSONObject(key.toString());
    					UpdateManager.getInstance().updateStore(store);
    				}
    			}
    		}
    	} catch (Exception ex) {
    		ex.fillInStackTrace();
    	}
    	
		// Reached even when parsing or an update failed, since the catch swallows the error, and
		// the parent gets the unmodified response text.
		super.onPostExecute(result);
	}
}

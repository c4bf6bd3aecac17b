/*
 * Runs one HTTP GET or POST on a background thread and hands the body, or the string "fail", to a
 * callback on the thread that created the task. setup stores the request and enqueues the task in
 * ThrottledTaskQueue, which later calls run on a new thread. run builds an HttpClient, executes
 * the request and posts the outcome through the Handler. It then tells the queue it has finished
 * so the next pending task can start. With logErrors set, failures also show a toast and store 0
 * under the "ispoploginhttp" preference.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import app.pop.PopApi;

public class HttpTask implements Runnable{
	
	public static interface HttpCallback{
		public void onResponse(String res);
	}
	
	private String url;
	private String path;
	private Map<String,Object> params;
	private int requestType;
	private Context context;
	private boolean logErrors;
	private HttpCallback callback;
	
	@SuppressLint("NewApi") 
	private DefaultHttpClient createHttpClient() {
		BasicHttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 20000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 20000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		LogUtil.showLog("SDK_INT:"+Build.VERSION.SDK_INT+"-------JELLY_BEAN:"+Build.VERSION_CODES.JELLY_BEAN);
		HttpProtocolParams.setUserAgent(httpParameters, "androidsdk");
		if(PopApi.isSandbox()){
		   try{ 
			   KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			   trustStore.load(null, null);
			   TlsSocketFactory sf = new TlsSocketFactory();
			   SchemeRegistry registry = new SchemeRegistry();
			   registry.register(new Scheme("https", sf, 443));
			   ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParameters, registry);
			   DefaultHttpClient httpClient = new DefaultHttpClient(ccm, httpParameters);
			   return httpClient;
		       }catch(Exception e){
			   LogUtil.showLog("创建忽略用户证书的HttpClient对象失败，尝试创建普通HttpClient对象-e:"+e.getMessage());	
		       return null;
		   }
		}else{	
           try{ 
			   KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			   trustStore.load(null, null);
			   TlsSocketFactory sf = new TlsSocketFactory();
			   SchemeRegistry registry = new SchemeRegistry();
			   registry.register(new Scheme("https", sf, 443));
			   ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParameters, registry);
			   DefaultHttpClient httpClient = new DefaultHttpClient(ccm, httpParameters);
			   return httpClient;
		  }catch(Exception e){
			  if(logErrors) {
				ToastUtil.show(context, "HttpClient对象-:"+e.getMessage()); 
				PrefsUtil.put(context, "ispoploginhttp", 0);
			  }
			  LogUtil.showLog("创建忽略用户证书的HttpClient对象失败，尝试创建普通HttpClient对象-e:"+e.getMessage());	
		      return null;
		  }			
       }
	}
	
	
	
	/**
	 * Treats any 2xx or 3xx status as success. The toast fires for every status other than 200, so
	 * a 302 with logErrors set shows a toast and still counts as successful.
	 */
	private boolean isSuccessful(HttpResponse res) {
		int statusCode=res.getStatusLine().getStatusCode();
		if(logErrors) {
			if(statusCode != HttpStatus.SC_OK) {
				ToastUtil.show(context, "HttpConnection-statusCode:"+statusCode);
				PrefsUtil.put(context, "ispoploginhttp", 0);
			}
		}	
		LogUtil.showLog("HttpConnection-statusCode:"+statusCode);
		if (statusCode > 199 && statusCode < 400) {
			return true;
		}
		return false;
	}
	
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the HttpTask; that thread must have a Looper, and callbacks run on it. A message
	 * with what 2 carries the callback in obj and the result string under "callbackkey".
	 */
	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				HttpCallback cb = (HttpCallback) msg.obj;
				Bundle b= msg.getData();
				if (cb != null&&b!=null) {
					String cResult = b.getString("callbackkey");
					cb.onResponse(cResult);
				}
				break;
			}
		}
	};

	/**
	 * Starts the task by enqueuing it; calling run directly would still call onTaskFinished and
	 * let the queue start an extra task. requestType 0 sends a GET and 1 sends a POST. Any other
	 * value sends nothing and never calls the callback. url and path are concatenated to form the
	 * address.
	 */
	public void setup(Context context,int requestType,String url,String path,Map<String,Object> params,boolean logErrors,HttpCallback callback){
		this.requestType=requestType;
		this.path=path;
		this.url=url;
		this.params=params;
		this.callback=callback;
		this.context=context;
		this.logErrors = logErrors;
		ThrottledTaskQueue.getInstance().enqueue(this);
	}
	

	@Override
	public void run() {
		DefaultHttpClient httpClient = null;
		HttpResponse res;
		httpClient=createHttpClient();
		try {
			switch (requestType) {
			case 0:
				HttpGet getRequest = new HttpGet(url+path);
				res = httpClient.execute(getRequest);
				LogUtil.showLog("url:"+url+path);
				if (!isSuccessful(res)) {
					Message msg = Message.obtain(handler, 2, this.callback);
					Bundle b= new Bundle();
					b.putString("callbackkey", "fail");
					msg.setData(b);
					handler.sendMessage(msg);
				} else {
					String responseBody=EntityUtils.toString(res.getEntity());
					Message msg = Message.obtain(handler, 2, this.callback);
					Bundle b= new Bundle();
					b.putString("callbackkey", responseBody);
					msg.setData(b);
					handler.sendMessage(msg);
				}
				break;
			case 1:
				// The bearer token comes from the "httpToken" preference; with no context the
				// header carries no token after "Bearer ".
				String token;
				if(context!=null){
					token=PrefsUtil.getString(context, "httpToken");
				}else{
					token="";
				}
				LogUtil.showLog("url:"+url+path);
				HttpPost postRequest=new HttpPost(url+path);
				postRequest.addHeader("Authorization", "Bearer "+token);
				List<NameValuePair> formParams = new ArrayList<NameValuePair>();
				if(params!=null) {
					for (String key : params.keySet()) {
						// Values become text by string concatenation, so a null value is sent as
						// "null" and the integer 5 as "5".
						String paramValue = "" + params.get(key);
						formParams.add(new BasicNameValuePair(key, paramValue));
					}	
				}
				postRequest.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));
				res = httpClient.execute(postRequest);
				if (!isSuccessful(res)) {
					Message msg = Message.obtain(handler, 2, this.callback);
					Bundle b= new Bundle();
					b.putString("callbackkey", "fail");
					msg.setData(b);
					handler.sendMessage(msg);
				} else {
					String responseBody=EntityUtils.toString(res.getEntity());
					Message msg = Message.obtain(handler, 2, this.callback);
					Bundle b= new Bundle();
					b.putString("callbackkey", responseBody);
					msg.setData(b);
					handler.sendMessage(msg);
				}
			    break;
			}
		} catch (Exception e) {
			LogUtil.showLog("HttpConnection-e:"+e.getMessage());
			if(logErrors) {
				ToastUtil.show(context, "HttpConnection-e:"+e.getMessage());
				PrefsUtil.put(context, "ispoploginhttp", 0);
			}
			Message msg = Message.obtain(handler, 2, this.callback);
			Bundle b= new Bundle();
			b.putString("callbackkey", "fail");
			msg.setData(b);
			handler.sendMessage(msg);
		}
		// Reached after both success and a caught failure, so the queue slot is released and the
		// next pending task can start.
		ThrottledTaskQueue.getInstance().onTaskFinished(this);
	}
	
	
	
}

/*
 * Shows a full-screen list of either stored articles or stored service entries. Both lists are
 * read from preferences as JSON and put into order by each entry's "sort" value. The "isNew"
 * intent extra picks the list and the adapter mode. In article mode a tap adds the row's id to the
 * "newReadList" preference and opens ShowFAQActivity. In the other mode a tap goes through
 * showInfo, which acts on the entry's "info" value. If the chosen list is empty, the activity
 * shows a toast, asks PopApi to load news and finishes.
 */
package com.sdk.customservice;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import app.pop.PopApi;
import app.pop.binder.ActivityBinder;
import app.facebook.FacebookHelper;
import app.util.BitmapUtil;
import app.util.ClickThrottle;
import app.util.LogUtil;
import app.util.PrefsUtil;
import app.util.SdkResources;
import app.util.ToastUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.c.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CustomServiceActivity extends Activity{
	
	/**
	 * Rows shared by onCreate and ServiceAdapter; each map holds "pic", "title" and "info", plus
	 * "id" in article mode. Assigned once in onCreate before the adapter is attached, and the
	 * adapter's count follows its size.
	 */
	private List<Map<String,Object>> items;
	
	private DisplayImageOptions displayOptions;
	
	/**
	 * Stays true only when the intent has no extras at all; with extras but no "isNew" key,
	 * Bundle.getBoolean returns false and the service-entry list is used.
	 */
	private boolean isNews = true;
	private ImageLoadingListener imageLoadListener = new FadeInImageListener();
	private Button readAllButton;
	
	private void closeActivity(){
		finish();
	}
	
	public static void openService(Activity activity){
		ActivityBinder.open(activity);
		return;
	}
	/**
	 * Builds rows from the JSON under "pop_cumstomer_service_news", mapping logo to "pic", content
	 * to "title" and url to "info". For example, with three entries whose sorts are 2, 0 and 5,
	 * the first pass adds sort 0 then sort 2, and the second pass (targets 3 to 5) adds sort 5. An
	 * entry whose sort falls outside 0 to 2n-1 never appears. A non-numeric sort throws
	 * NumberFormatException.
	 */
	private List<Map<String,Object>> loadNews(){
		String newsJson = PrefsUtil.getString(this, "pop_cumstomer_service_news"); 
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<Map<String,Object>> result = LogUtil.parseList(newsJson);
		LogUtil.showLog("XXXXXXXXXXXXXXXXXXXXXXXXXX-data:"+newsJson);
		if(result != null && result.size()>0){
			// entries are ordered by "sort": first 0..n-1, then n..2n-1
			for(int i = 0;i<result.size();i++){
				Map<String,Object> item = new HashMap<String, Object>();
				for(int j = 0;j<result.size();j++){
				// The break keeps only the first entry with a given sort value, so duplicate sort
				// values yield one row.
				if(i==Integer.parseInt(result.get(j).get("sort").toString())){
					item.put("pic", result.get(j).get("logo"));
					item.put("title", result.get(j).get("content"));
					item.put("info", result.get(j).get("url"));
					if("1".equals(result.get(j).get("url"))){
						LogUtil.showLog("URL:1");
					}
					// A url of "2" also sets the static contact-us flag read by
					// CustomServiceMainActivity.onCreate, so it only affects instances of that
					// activity created after this load.
					if("2".equals(result.get(j).get("url"))){
						LogUtil.showLog("URL-2:2");
						CustomServiceMainActivity.setContactUsVisible(true);
					}
					list.add(item);
					break;
				}
				}
			
			}
			// Second pass for sort values n to 2n-1, appended after the first pass's rows.
			for(int i = 0;i<result.size();i++){
				Map<String,Object> item = new HashMap<String, Object>();
				for(int j = 0;j<result.size();j++){
				if(result.size()+i==Integer.parseInt(result.get(j).get("sort").toString())){
					LogUtil.showLog("LIST-i:"+(result.size()+i)+"---j:"+j);
					item.put("pic", result.get(j).get("logo"));
					item.put("title", result.get(j).get("content"));
					item.put("info", result.get(j).get("url"));
					list.add(item);
					break;
				}
				}
			
			}
		}

		return list;
	}
	/**
	 * Same two-pass ordering as loadNews, but over "faq_cumstomer_service_articles", keeping "id"
	 * and mapping content to "info". When the list is non-empty it also stores every id under
	 * "popnewall" for the read-all button; an empty list leaves the earlier stored value in place.
	 */
	private List<Map<String,Object>> loadFaqItems(){
		
		String articlesJson =  PrefsUtil.getString(this, "faq_cumstomer_service_articles");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<Map<String,Object>> result = LogUtil.parseList(articlesJson);
		LogUtil.showLog("XXXXXXXXXXXXXXXXXXXXXXXXXX2-data:"+articlesJson);
		if(result != null && result.size()>0){
			// Ids are appended in raw JSON order, not sort order, and include entries whose sort
			// never matched; ids 7 and 9 give ",7,9", the same comma-prefixed form used by
			// "newReadList".
			StringBuffer allIds= new StringBuffer("");
			for(int i = 0;i<result.size();i++){
				allIds.append("," + result.get(i).get("id").toString() );
				Map<String,Object> item = new HashMap<String, Object>();
				for(int j = 0;j<result.size();j++){
				if(i==Integer.parseInt(result.get(j).get("sort").toString())){
					item.put("id", result.get(j).get("id"));
					item.put("pic", result.get(j).get("logo"));
					item.put("title", result.get(j).get("title"));
					item.put("info", result.get(j).get("content"));
					list.add(item);
					break;
				}
				}
			
			}
			for(int i = 0;i<result.size();i++){
				Map<String,Object> item = new HashMap<String, Object>();
				for(int j = 0;j<result.size();j++){
				if(result.size()+i==Integer.parseInt(result.get(j).get("sort").toString())){
					LogUtil.showLog("LIST-i:"+(result.size()+i)+"---j:"+j);
					item.put("id", result.get(j).get("id"));
					item.put("pic", result.get(j).get("logo"));
					item.put("title", result.get(j).get("title"));
					item.put("info", result.get(j).get("content"));
					list.add(item);
					break;
				}
				}
			
			}
			
			// all ids, comma-prefixed, used by the "read all" button
			PrefsUtil.putString(this, "popnewall", allIds.toString());
			
		}

		return list;
	}
	
	/**
	 * Holds a row's child views; stored with setTag so recycled rows skip the findViewById
	 * lookups.
	 */
	public final class ItemHolder {
		public ImageView icon;
		public TextView title;
		public ImageButton iconButton;
		public ImageButton redDot;
		
	}
	
	/**
	 * Reads the outer items list directly rather than a copy. isNewsMode picks article rendering
	 * with read markers, and layoutMode 1 picks the portrait row layout.
	 */
	public class ServiceAdapter extends BaseAdapter{
		private boolean isNewsMode;
		private int selectedState;
		private LayoutInflater inflater;
		private int layoutMode;
		public ServiceAdapter(Context context,boolean isNewsMode){			
			this.inflater = LayoutInflater.from(context);
			this.isNewsMode = isNewsMode;
		}
		/**
		 * Only consulted when a row is inflated, so it must be set before the list first asks for
		 * views; rows already inflated keep their layout.
		 */
		public void setLayoutMode(int layoutMode){
			this.layoutMode = layoutMode;
		}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override	
		public Object getItem(int itemIndex) {						
			return null;
		}						
		@Override	
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			if(convertView == null){
				holder = new ItemHolder();
				
				// Arabic takes precedence over layoutMode and uses its own view ids; the language
				// is re-read from "popsdklang" on every inflation.
				if("ar".equals(PrefsUtil.getString(CustomServiceActivity.this, "popsdklang"))){
					LogUtil.showLog("123333333333333333");
					convertView = inflater.inflate(R.layout.pop_custom_service_dialog_list_ar,parent,false);
					holder.iconButton = (ImageButton)convertView.findViewById(R.id.cs_icon_button_ar);
					holder.title = (TextView)convertView.findViewById(R.id.service_dialog_textview_ar);
					holder.icon = (ImageView)convertView.findViewById(R.id.cs_icon_imageview_ar);
					holder.redDot = (ImageButton)convertView.findViewById(R.id.cs_icon_red);
				}else{
					if(layoutMode == 1){
						convertView = inflater.inflate(R.layout.pop_custom_service_dialog_list__portrait,parent,false);		
					}else{
						convertView = inflater.inflate(R.layout.pop_custom_service_dialog_list,parent,false);	
					}
					
					holder.icon = (ImageView)convertView.findViewById(R.id.cs_icon_imageview);
					holder.title = (TextView)convertView.findViewById(R.id.service_dialog_textview);
					holder.iconButton = (ImageButton)convertView.findViewById(R.id.cs_icon_button);			
					holder.redDot = (ImageButton)convertView.findViewById(R.id.cs_icon_red);			
				}
				
				
				if("ar".equals(PrefsUtil.getString(CustomServiceActivity.this, "popsdklang"))){
					holder.title.setGravity(Gravity.RIGHT);
				}
				convertView.setTag(holder);	
			}else {				
				holder = (ItemHolder)convertView.getTag();
			}
			// Service-entry mode: both branches bind the same icon, title and language-specific
			// button background and differ only in the click handler.
			if(!isNewsMode){
				if("2".equals(items.get(position).get("info").toString())){
					ImageLoader.getInstance().displayImage(items.get(position).get("pic").toString(),
							holder.icon, displayOptions, imageLoadListener); 
					holder.title.setText(items.get(position).get("title").toString());
					holder.iconButton.setTag(position);	
					if("ru".equals(PrefsUtil.getString(CustomServiceActivity.this, "popsdklang"))){
						holder.iconButton.setBackgroundResource(R.drawable.cs_icon_2_ru);						
					}else{
						if("ar".equals(PrefsUtil.getString(CustomServiceActivity.this, "popsdklang"))){
							holder.iconButton.setBackgroundResource(R.drawable.cs_icon_2_ar);
						}else{
							holder.iconButton.setBackgroundResource(R.drawable.cs_icon_2);
						}
						
					}
					// The listener is re-set on every bind, so a recycled button always acts on
					// the position currently shown.
					holder.iconButton.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							if("2".equals(items.get(position).get("info").toString())){
								selectedState = 2;
								notifyDataSetChanged();
							}
							showInfo(items.get(position).get("info").toString());
						}
					});
				}else{
					ImageLoader.getInstance().displayImage(items.get(position).get("pic").toString(),
							holder.icon, displayOptions, imageLoadListener); 
					holder.title.setText(items.get(position).get("title").toString());
					holder.iconButton.setTag(position);	
					if("ru".equals(PrefsUtil.getString(CustomServiceActivity.this, "popsdklang"))){
						holder.iconButton.setBackgroundResource(R.drawable.cs_icon_2_ru);						
					}else{
						if("ar".equals(PrefsUtil.getString(CustomServiceActivity.this, "popsdklang"))){
							holder.iconButton.setBackgroundResource(R.drawable.cs_icon_2_ar);
						}else{
							holder.iconButton.setBackgroundResource(R.drawable.cs_icon_2);
						}
						
					}
				
					holder.iconButton.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {				
							showInfo(items.get(position).get("info").toString());
						}
					});
				}
				
			}else{
				
				// Article mode always uses the default button background whatever the language. It
				// shows the red dot first and hides it if the row's id is in the read list.
				ImageLoader.getInstance().displayImage(items.get(position).get("pic").toString(),
						holder.icon, displayOptions, imageLoadListener);
				holder.title.setText(items.get(position).get("title").toString());
				holder.iconButton.setTag(position);	
				holder.iconButton.setBackgroundResource(R.drawable.cs_icon_2);
				holder.redDot.setVisibility(View.VISIBLE);
				
				String str = PrefsUtil.getString(CustomServiceActivity.this, "newReadList");
				
				if(!"".equals(str)){
					// the stored list starts with a comma, so index 0 is empty
					String readArr[] = str.split(",");
					// Matches whole tokens, so ",7,9" splits into "", "7", "9" and hides the dot
					// for id "9" but not for "99".
					for(int i=1;i<readArr.length;i++){
						if(items.get(position).get("id").toString().equals(readArr[i])){
							holder.redDot.setVisibility(View.GONE);
						}
					}
				}
				
				holder.iconButton.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {					
				    	// Appends the id even if it is already present, so "" becomes ",7" and a
				    	// second tap gives ",7,7". notifyDataSetChanged rebinds the rows so the
				    	// dot disappears at once.
				    	String str = PrefsUtil.getString(CustomServiceActivity.this, "newReadList");
				    	StringBuffer stringBuffer = new StringBuffer(str).append("," +items.get(position).get("id").toString());

				    	PrefsUtil.putString(CustomServiceActivity.this, "newReadList", stringBuffer.toString());		
						notifyDataSetChanged();
						// Passes the article's content, stored under "info", as the body to show.
						showNewInfo(items.get(position).get("title").toString(),items.get(position).get("info").toString());
					}
				});
			}
			
			
			
			return convertView;
		}

		
	}
	
	/**
	 * Dispatches on the entry's info value, in this order: "1" opens CustomServiceMainActivity,
	 * "2" goes to ActivityBinder.open, any string containing "facebook" goes to FacebookHelper,
	 * and anything else goes to BitmapUtil.openUrl.
	 */
	public void showInfo(String url){
		
		LogUtil.showLog("showInfo-url:"+url);
		if("1".equals(url)){
		    startActivity(new Intent(CustomServiceActivity.this, CustomServiceMainActivity.class));
		}else if("2".equals(url)){
			ActivityBinder.open(this);
		}else if(url.contains("facebook")){
			FacebookHelper.openFacebookPage(this,url);
		}else{
			
			// When called from a click handler this is already the UI thread, so runOnUiThread
			// runs the task immediately.
			runOnUiThread(new Runnable() {
				public void run() {
					BitmapUtil.openUrl(CustomServiceActivity.this, url);
				}
			});
			
		}
		
	}
	/**
	 * The text is handed over through a static setter before startActivity, so that order must
	 * hold; empty content opens nothing.
	 */
	public void showNewInfo(String title,String info){
		LogUtil.showLog("showNewInfo-title:"+title+"---------content:"+info);
		if(!"".equals(info)){
			ShowFAQActivity.setTitleAndContent(info, title);
			Intent intent = new Intent(CustomServiceActivity.this,ShowFAQActivity.class);
			startActivity(intent);
		}
		
	}
	
	@Override
	public void onBackPressed() {	
		closeActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		int sdk_int = Build.VERSION.SDK_INT;
		// Covers API levels 26 and 27 only; setTheme must come before super.onCreate and
		// setContentView to take effect.
		if(sdk_int>=Build.VERSION_CODES.O && sdk_int<Build.VERSION_CODES.P){
			setTheme(R.style.MyDialogStyle2);			
		}
		super.onCreate(savedInstanceState);
		ClickThrottle.reset();
		// requestWindowFeature has to precede setContentView, which both branches below call
		// later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Configures the process-wide ImageLoader singleton used by every displayImage call in the
		// adapter. LIFO order loads the most recently requested images first, which favours rows
		// scrolled into view.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(ImageLoaderConfiguration.Builder.DEFAULT_THREAD_PRIORITY)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build(); 
		ImageLoader.getInstance().init(config); 
		
		// The stub drawable covers loading, empty URI and failure; images are cached in memory and
		// on disk.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.stub)
		.showImageForEmptyUri(R.drawable.stub) 
		.showImageOnFail(R.drawable.stub) 
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.considerExifParams(true) 
		.build() 
		;
		
		
		Intent intent =this.getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			isNews = bundle.getBoolean("isNew");
		}
		
		// A true flag loads the article list and a false flag loads the service-entry list; the
		// adapter gets the same flag as its mode.
		items = isNews?loadFaqItems():loadNews(); 	
		final ServiceAdapter adapter = new ServiceAdapter(this,isNews);
		
		if(items != null && items.size()>0){
			// A "gamesensor" value of 1 selects both the portrait dialog and, through
			// setLayoutMode, the portrait rows; this happens before setAdapter so the first rows
			// use it.
			if(PrefsUtil.getInt(this, "gamesensor") == 1){
				setContentView(R.layout.pop_custom_service_dialog_portrait);
				adapter.setLayoutMode(1);
				
			}else{
				setContentView(R.layout.pop_custom_service_dialog);
				adapter.setLayoutMode(0);
			}
			
			LinearLayout til_layout = (LinearLayout)findViewById(R.id.cs_tillayout);
			// The title banner follows the language; the read-all button is only wired up for
			// languages other than zh, ru and ar, and only in article mode.
			if("zh".equals(PrefsUtil.getString(this, "popsdklang"))){
				til_layout.setBackgroundResource(R.drawable.cs_til_cn);			
			}else if("ru".equals(PrefsUtil.getString(this, "popsdklang"))){
				til_layout.setBackgroundResource(R.drawable.cs_til_ru);
				
			}else if("ar".equals(PrefsUtil.getString(this, "popsdklang"))){
				til_layout.setBackgroundResource(R.drawable.cs_til_ar);			
			}else{
				if(isNews){
					til_layout.setBackgroundResource(R.drawable.cs_til_news);
					readAllButton = (Button)findViewById(R.id.cs_readAll);
					readAllButton.setVisibility(View.VISIBLE);
					readAllButton.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Replaces the read list with every stored id, so every red dot hides on
						// the refresh.
						String str = PrefsUtil.getString(CustomServiceActivity.this, "popnewall");
						PrefsUtil.putString(CustomServiceActivity.this, "newReadList", str);		
						adapter.notifyDataSetChanged();
					}
				});
				}else{
					til_layout.setBackgroundResource(R.drawable.cs_til_service);
				}
				
			}
			ListView listView = (ListView)findViewById(R.id.pop_service_customer_listView);
			listView.setAdapter(adapter);		
			ImageButton closeButton = (ImageButton)findViewById(R.id.pop_service_customer_dialog_close);	
			closeButton.setOnClickListener(new View.OnClickListener(){		
				@Override
				public void onClick(View v)  {
					closeActivity();				
				}
			});
		}else{
			// With nothing to show, the activity requests fresh data through PopApi and closes
			// rather than showing an empty dialog.
			ToastUtil.show(this, SdkResources.getMessage(this,5, true));
			PopApi.getInstance().loadNews(this);
			finish();
			
		}	
		
	}

	/**
	 * Fades an image in only the first time its URI finishes loading. Later loads of the same URI,
	 * even from another activity instance, display without animation.
	 */
	public static class FadeInImageListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener and launch in the process; it grows with each
		 * distinct URI and nothing here clears it.
		 */
		static final List<String> loadedImageUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				if (!loadedImageUrls.contains(imageUri)) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedImageUrls.add(imageUri);
				}
			}
		}	
	}
}

/*
 * Browses a tree of FAQ articles stored as JSON under "faq_cumstomer_service_articles", where each
 * entry has an id, pid, level, title and content. The list starts at level 1. Tapping an entry
 * with content opens ShowFAQActivity, and tapping one with empty content descends into the entries
 * whose pid is its id. goBack climbs one level using the pids and levels history, and finishes at
 * level 1. The contact-us button's visibility comes from a static flag that
 * CustomServiceActivity.loadNews may set.
 */
package com.sdk.customservice;

import app.pop.binder.ActivityBinder;
import app.util.LogUtil;
import app.util.PrefsUtil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.c.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomServiceMainActivity extends Activity{
	/**
	 * Current depth in the tree: 1 is the top, descents increment it and goBack decrements it.
	 */
	private int level = 1;
	private ListView listView;
	/**
	 * titles, ids and contents are parallel lists where one index is one visible row; they are
	 * always cleared and refilled together.
	 */
	private ArrayList<String> titles;
	private ArrayList<String> ids;
	private ArrayList<String> contents;
	
	/**
	 * History used by goBack: loadFaqs seeds these with the pid and level of every level-1 entry,
	 * and each descent pushes the opened id with its new level.
	 */
	private ArrayList<String> pids;
	private ArrayList<String> levels;
	
	private String currentPid;
	
	private ServiceItemAdapter adapter = new ServiceItemAdapter(this, titles);
	private EditText searchEdit;
	private List<Map<String, Object>> allArticles;
	/**
	 * Static, so a value set by CustomServiceActivity persists in the process and only affects
	 * instances created afterwards.
	 */
	private static boolean contactUsVisible = false;
	
	
	/**
	 * After decrementing, finds the newest history entry at the new level and relists that level's
	 * entries with its pid. For example, opening ids 4 then 8 pushes (4, level 2) and (8, level
	 * 3); going back from level 3 finds pid 4 and lists level-2 entries with pid 4. parentIndex
	 * stays 0 if no history entry matches.
	 */
	private void goBack(){
		if(level==1){

			finish();

		}else{			
			level--;
			
			titles.clear();
			ids.clear();
			contents.clear();		
			LogUtil.showLog("xxxxxxxxxxxx-faq-pid:"+currentPid);
			int parentIndex = 0;
			for(int i=pids.size()-1;i>=0;i--){
				LogUtil.showLog("xxxxxxxxxxxx-faq-pid:"+pids.get(i)+"-----zzz:"+levels.get(i));
				if(level==Integer.parseInt(levels.get(i))){
					parentIndex = i;
					LogUtil.showLog("xxxxxxxxxxxx-faq-yes-n:"+parentIndex);
					break;
				}
			}
			String newPid = pids.get(parentIndex);
			LogUtil.showLog("xxxxxxxxxxxx-faq-newpid:"+newPid);
			for(int i=0;i<allArticles.size();i++){
				Map<String,Object> item = allArticles.get(i);
				if(level==Integer.parseInt(item.get("level").toString())){
					if(newPid.equals(item.get("pid").toString())){
						titles.add(item.get("title").toString());
						ids.add(item.get("id").toString());
						contents.add(item.get("content").toString());
					}
					
				}
			}
			// back at the top level: reset the navigation history
			if(level==1){
				pids.clear();
				levels.clear();
				levels.add("1");
				pids.add("0");
			}

		
			// A new adapter over the same titles list makes the list show the rebuilt rows.
			listView.setAdapter(new ServiceItemAdapter(CustomServiceMainActivity.this, titles));
			adapter.notifyDataSetChanged();
			
		}
	 
	}
	public static void setContactUsVisible(boolean contactUsVisible) {
		CustomServiceMainActivity.contactUsVisible = contactUsVisible;
	}
	/**
	 * Must run after onCreate has created listView and the five lists. A malformed entry or
	 * non-numeric level is caught below, leaving whatever rows were added before it.
	 */
	private void loadFaqs(){
		
		listView.setAdapter(adapter);
		String str = PrefsUtil.getString(CustomServiceMainActivity.this, "faq_cumstomer_service_articles"); 
		try {
			allArticles = LogUtil.parseList(str);
			if(allArticles != null && allArticles.size()>0){
				for(int i=0;i<allArticles.size();i++){
					Map<String,Object> item = allArticles.get(i);
					if(level==Integer.parseInt(item.get("level").toString())){
							titles.add(item.get("title").toString());
							ids.add(item.get("id").toString());
							contents.add(item.get("content").toString());
							pids.add(item.get("pid").toString());
							levels.add(item.get("level").toString());
						
					}
					
				}
			}
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					
					String title = titles.get(position);
					String content = contents.get(position);
					// A descent filters children by pid alone, without checking their level.
					if(!"".equals(content)){
						ShowFAQActivity.setTitleAndContent(content, title);
						Intent intent = new Intent(CustomServiceMainActivity.this,ShowFAQActivity.class);
						startActivity(intent);
					}else{
						// an entry without content is a folder: open its children
						level++;

						currentPid = ids.get(position);
						pids.add(currentPid);
						levels.add(String.valueOf(level));
						titles.clear();
						ids.clear();
						contents.clear();
						for(int i=0;i<allArticles.size();i++){
							Map<String,Object> item = allArticles.get(i);							
							if(currentPid.equals(item.get("pid").toString())){
								titles.add(item.get("title").toString());
								ids.add(item.get("id").toString());
								contents.add(item.get("content").toString());
								
							}
							
						}
						listView.setAdapter(new ServiceItemAdapter(CustomServiceMainActivity.this, titles));
						adapter.notifyDataSetChanged();
					}
				}
				
			});		
			
			
			
			LogUtil.showLog("test------mApiArray:"+titles.size());
			listView.setAdapter(new ServiceItemAdapter(this, titles));
			adapter.notifyDataSetChanged();
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}

	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_custom_service_activity_main);
		
		TextView faqTitleView = (TextView)findViewById(R.id.show_faq_title);
		searchEdit = (EditText)findViewById(R.id.search_faq_center_text);
		TextView helpTitleView = (TextView)findViewById(R.id.help_title);
		
		Button contactusBtn = (Button)findViewById(R.id.faqContactusBtn);
		if("zh".equals(PrefsUtil.getString(this, "popsdklang"))){
			faqTitleView.setText(R.string.show_faq_cn);
			searchEdit.setHint(R.string.search_question_cn);
			helpTitleView.setText(R.string.center_help_cn);
			contactusBtn.setText(R.string.contact_us_cn);
		}else if("ru".equals(PrefsUtil.getString(this, "popsdklang"))){
			faqTitleView.setText(R.string.show_faq_ru);
			searchEdit.setHint(R.string.search_question_ru);
			helpTitleView.setText(R.string.center_help_ru);
			contactusBtn.setText(R.string.contact_us_ru);
		}else if("ar".equals(PrefsUtil.getString(this, "popsdklang"))){
			faqTitleView.setText(R.string.show_faq_ar);
			searchEdit.setHint(R.string.search_question_ar);
			helpTitleView.setText(R.string.center_help_ar);
			contactusBtn.setText(R.string.contact_us_ar);
		}
		
		ImageButton onBackBtn = (ImageButton)findViewById(R.id.onbackBtn);
		onBackBtn.setBackgroundColor(Color.TRANSPARENT);
		onBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    finish();	
				
			}
		});
		listView = (ListView)findViewById(R.id.api_list_view);
		titles = new ArrayList<String>();
		ids = new ArrayList<String>();
		contents = new ArrayList<String>();
		pids = new ArrayList<String>();
		levels = new ArrayList<String>();
		
		loadFaqs();
		
		// Keeps the original hint so it can be reapplied on every focus change.
		final CharSequence searchHint = searchEdit.getHint();
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				searchEdit.setHint(searchHint);			
			}
		});
		
		
		// Replaces the finish listener set above, so the back button steps up one level instead of
		// closing.
		onBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				LogUtil.showLog("close kefu back");
				goBack();
			}
		});
		
		
		// Read once at creation; a later change to the flag does not affect this instance.
		if(contactUsVisible){
			contactusBtn.setVisibility(View.VISIBLE);
		}else{
			contactusBtn.setVisibility(View.GONE);
		}
				
		contactusBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				ActivityBinder.open(CustomServiceMainActivity.this);
				finish();
			}
		});
				
	}

}

/*
 * Tests the customer-service screens: chat, the service lists, the FAQ tree, the detail page and
 * the disclaimer's FAQ dialog. The lists are JSON strings in preferences under the keys the
 * screens read, filled by the server in the first tests and written directly elsewhere. Helpers
 * build each screen from the intent the previous one started, make list rows straight from the
 * adapter and click them through their icon button. Read state is a comma-prefixed id list under
 * newReadList, which row clicks and read-all write and the red dots read.
 */
package com.sdk.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.c.sdk.R;
import com.sdk.TestSupport;
import com.sdk.api.SDKApi;
import com.sdk.customservice.CustomServiceActivity;
import com.sdk.customservice.CustomServiceMainActivity;
import com.sdk.customservice.ShowFAQActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.pop.PopApi;
import app.util.ClickThrottle;
import app.util.PrefsUtil;
import chat.ChatActivity;
import platform.PlatformServer;

/** Jobs 20 and 25: chat, the customer-service lists, the FAQ tree, the detail page, the FAQ dialog. */
@RunWith(RobolectricTestRunner.class)
public class CustomServiceTest {

	// sorts 1,0,5 show as 0,1,5; sort 9 is outside 0..2n-1 and left out
	static final String ARTICLES = "[{id:11,sort:1,title:B,content:'<p>two</p>',logo:l},{id:12,sort:0,title:A,content:'<p>one</p>',logo:l},"
			+ "{id:13,sort:5,title:C,content:'',logo:l},{id:14,sort:9,title:D,content:x,logo:l}]";
	/**
	 * Rows show by sort; url picks the action: '1' opens the FAQ tree, '2' opens chat, and a web
	 * address starts a view intent with it.
	 */
	static final String NEWS = "[{sort:1,logo:l,content:Chat,url:'2'},{sort:0,logo:l,content:FAQ,url:'1'},"
			+ "{sort:2,logo:l,content:Page,url:'https://www.facebook.com/p'},{sort:3,logo:l,content:Site,url:'https://s.example/help'}]";
	/**
	 * pid links an entry to its parent id, 0 being the top level; empty content makes a folder,
	 * other content a page. Account (1) holds Guest, Recover and Ban; Recover (6) holds Mail and
	 * Lost; Lost (8) holds Phone; Ban (10) holds Appeal.
	 */
	static final String TREE = "[{id:1,pid:0,level:1,title:Account,content:''},{id:2,pid:1,level:2,title:Guest,content:'<b>bind</b>'},"
			+ "{id:6,pid:1,level:2,title:Recover,content:''},{id:7,pid:6,level:3,title:Mail,content:'<i>mail</i>'},{id:3,pid:0,level:1,title:Notice,content:terms},"
			+ "{id:8,pid:6,level:3,title:Lost,content:''},{id:9,pid:8,level:4,title:Phone,content:p},{id:10,pid:1,level:2,title:Ban,content:''},{id:11,pid:10,level:3,title:Appeal,content:a}]";
	Activity game;

	@Before
	public void setUp() {
		// These are static and outlive a test; opening a service list with a chat entry turns the
		// contact button on, so it is cleared here.
		ClickThrottle.reset();
		PopApi.setSandbox(false);
		CustomServiceMainActivity.setContactUsVisible(false);
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@AfterClass
	public static void stopServer() {
		PlatformServer.stop();
	}

	static Intent next(Activity from, Class<?> screen) {
		// Returns the intent, not a screen, so the caller chooses whether to build it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static CustomServiceActivity serviceList(Activity game, int flag) {
		// Flag 5 opens the FAQ article list and flag 2 the service list, as the tests show.
		SDKApi.sdkOpenSDKSocail(game, flag);
		return Robolectric.buildActivity(CustomServiceActivity.class, next(game, CustomServiceActivity.class)).setup().get();
	}

	static View row(Activity screen, int position) {
		ListView list = screen.findViewById(R.id.pop_service_customer_listView);
		// Passing no reusable view makes a fresh row each call, so its red dot shows the current
		// read list.
		return list.getAdapter().getView(position, null, list);
	}

	static View clickRow(Activity screen, int position) {
		// A row has either cs_icon_button or the Arabic-layout variant; whichever exists is
		// clicked.
		View row = row(screen, position), button = row.findViewById(R.id.cs_icon_button);
		(button != null ? button : row.findViewById(R.id.cs_icon_button_ar)).performClick();
		return row;
	}

	static int redDot(Activity screen, int position) {
		return row(screen, position).findViewById(R.id.cs_icon_red).getVisibility();
	}

	static String detail(Intent intent) {
		ShowFAQActivity page = Robolectric.buildActivity(ShowFAQActivity.class, intent).setup().get();
		WebView web = page.findViewById(R.id.show_faq);
		// Title and the last HTML loaded into the web view, joined by "|".
		String shown = ((TextView) page.findViewById(R.id.faq_title)).getText() + "|" + shadowOf(web).getLastLoadDataWithBaseURL().data;
		page.findViewById(R.id.onshow_faq_back_btn).performClick();
		assertTrue(page.isFinishing());
		return shown;
	}

	static String titles(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Joins the adapter items' toString, which the assertions show to be their titles.
		for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(i > 0 ? "," : "").append(list.getAdapter().getItem(i));
		return sb.toString();
	}

	@Test
	public void kefuOpensChatAndSocialOpensTheServiceLists() throws Exception {
		TestSupport.startServer();
		TestSupport.initSdk(game);
		SDKApi.sdkOpenSDKKefu(game);
		assertEquals("chat.example", next(game, ChatActivity.class).getStringExtra("domain"));
		// The server's news list is fetched in the background; waiting for it keeps that fetch
		// from overwriting the fixed lists written next.
		TestSupport.waitUntil(() -> !PrefsUtil.getString(game, "pop_cumstomer_service_news").isEmpty());
		PrefsUtil.put(game, "faq_cumstomer_service_articles", ARTICLES);
		PrefsUtil.put(game, "pop_cumstomer_service_news", NEWS);

		CustomServiceActivity faq = serviceList(game, 5);
		assertEquals(3, ((ListView) faq.findViewById(R.id.pop_service_customer_listView)).getAdapter().getCount());
		// Row 0 is A (id 12, sort 0); clicking it marks 12 read, so its dot is gone while B's (id
		// 11) stays.
		assertEquals("A", ((TextView) clickRow(faq, 0).findViewById(R.id.service_dialog_textview)).getText());
		assertEquals(View.GONE, redDot(faq, 0));
		assertEquals(View.VISIBLE, redDot(faq, 1));
		assertEquals("A|<p>one</p>", detail(next(faq, ShowFAQActivity.class)));
		clickRow(faq, 2);
		assertNull("no content, no page", shadowOf(faq).getNextStartedActivity());
		// Ids are appended in click order: 12 from row 0, then 13 from C, which has no content and
		// opens nothing.
		assertEquals(",12,13", PrefsUtil.getString(game, "newReadList"));
		faq.findViewById(R.id.cs_readAll).performClick();
		// Read-all writes every article id in list order, including 14, which is not shown.
		assertEquals(",11,12,13,14", PrefsUtil.getString(game, "newReadList"));
		assertEquals(View.GONE, redDot(faq, 1));

		CustomServiceActivity service = serviceList(game, 2);
		// Rows follow sort 0..3: FAQ ('1') opens the tree, Chat ('2') opens chat, and the two web
		// rows start view intents with their addresses.
		clickRow(service, 0);
		next(service, CustomServiceMainActivity.class);
		clickRow(service, 1);
		next(service, ChatActivity.class);
		clickRow(service, 2);
		assertEquals("https://www.facebook.com/p", shadowOf(service).getNextStartedActivity().getDataString());
		clickRow(service, 3);
		assertEquals("https://s.example/help", shadowOf(service).getNextStartedActivity().getDataString());
		service.findViewById(R.id.pop_service_customer_dialog_close).performClick();
		assertTrue(service.isFinishing());
	}

	@Test
	public void emptyListShowsTheMessageAndLoadsTheContent() throws Exception {
		TestSupport.startServer();
		// With no articles yet, the FAQ list shows "request fail!" and finishes, while the fetch
		// it starts fills the articles so the second open stays.
		assertTrue(serviceList(game, 5).isFinishing());
		assertEquals("request fail!", ShadowToast.getTextOfLatestToast());
		TestSupport.waitUntil(() -> !PrefsUtil.getString(game, "faq_cumstomer_service_articles").isEmpty());
		assertFalse(serviceList(game, 5).isFinishing());
	}

	// Folders (no content) open their children a level down; back goes up a level, then closes.
	@Test
	public void faqTreeOpensFoldersAndPagesAndGoesBack() {
		PrefsUtil.put(game, "faq_cumstomer_service_articles", TREE);
		CustomServiceMainActivity tree = Robolectric.buildActivity(CustomServiceMainActivity.class).setup().get();
		ListView list = tree.findViewById(R.id.api_list_view);
		assertEquals(View.GONE, tree.findViewById(R.id.faqContactusBtn).getVisibility());
		assertEquals("Account,Notice", titles(list));
		// The click handler goes by position, so no row view is passed.
		list.performItemClick(null, 0, 0);
		assertEquals("Guest,Recover,Ban", titles(list));
		list.performItemClick(null, 2, 0);
		assertEquals("Appeal", titles(list));
		tree.onBackPressed();
		list.performItemClick(null, 1, 0);
		assertEquals("Mail,Lost", titles(list));
		list.performItemClick(null, 0, 0);
		// Mail has content, so it opens a page and the list stays at Recover's children.
		assertEquals("Mail|<i>mail</i>", detail(next(tree, ShowFAQActivity.class)));
		// a level further down and back: the folder just left, not the first one seen at that level
		list.performItemClick(null, 1, 0);
		assertEquals("Phone", titles(list));
		// Back after Lost returns to Recover's children, not to Ban's Appeal seen earlier at that
		// level.
		tree.onBackPressed();
		assertEquals("Mail,Lost", titles(list));
		tree.onBackPressed();
		assertEquals("Guest,Recover,Ban", titles(list));
		tree.findViewById(R.id.onbackBtn).performClick();
		assertEquals("Account,Notice", titles(list));
		tree.onBackPressed();
		// Back at the top level closes the screen.
		assertTrue(tree.isFinishing());
		// a service list with a chat entry ("2") shows the contact button
		PrefsUtil.put(game, "pop_cumstomer_service_news", NEWS);
		// Opening a service list with a '2' entry is what makes the next tree show the contact
		// button.
		serviceList(game, 2);
		tree = Robolectric.buildActivity(CustomServiceMainActivity.class).setup().get();
		assertEquals(View.VISIBLE, tree.findViewById(R.id.faqContactusBtn).getVisibility());
	}

	// Each layout (gamesensor 1 portrait, else landscape) and language opens both lists.
	@Test
	public void listsOpenForEachOrientationAndLanguage() {
		PrefsUtil.put(game, "faq_cumstomer_service_articles", ARTICLES);
		PrefsUtil.put(game, "pop_cumstomer_service_news", NEWS);
		// Eight passes, four languages by two layouts; read-all appears only in English.
		for (String lang : new String[]{"en", "zh", "ru", "ar"}) {
			for (int sensor = 0; sensor <= 1; sensor++) {
				PrefsUtil.put(game, "gamesensor", sensor);
				PrefsUtil.put(game, "popsdklang", lang);
				CustomServiceActivity faq = serviceList(game, 5);
				assertEquals(lang, "en".equals(lang) ? View.VISIBLE : View.GONE, faq.findViewById(R.id.cs_readAll).getVisibility());
				for (int i = 0; i < 3; i++) assertEquals(lang, View.VISIBLE, redDot(faq, i));
				clickRow(faq, 0);
				next(faq, ShowFAQActivity.class);
				// Clearing the read list undoes row 0's mark, so all three dots show again in the
				// next pass.
				PrefsUtil.put(game, "newReadList", "");
				clickRow(serviceList(game, 2), 0);
			}
		}
	}

	@Test
	public void disclaimerDialogListsTheFaqsAndOpensTheirPages() {
		PrefsUtil.put(game, "faq_cumstomer_service_articles", "[{title:Terms,content:'<p>terms</p>'},{title:Folder,content:''}]");
		SDKApi.showDisclaimerDialog(game);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.pop_disclaimer_listView);
		assertEquals("Terms,Folder", titles(list));
		list.getAdapter().getView(0, null, list).findViewById(R.id.disclaimer_list_icon_button).performClick();
		assertEquals("Terms|<p>terms</p>", detail(next(game, ShowFAQActivity.class)));
		list.getAdapter().getView(1, null, list).findViewById(R.id.disclaimer_list_icon_button).performClick();
		assertNull("no content, no page", shadowOf(game).getNextStartedActivity());
		dialog.findViewById(R.id.pop_disclaimer_close_button).performClick();
		assertFalse(dialog.isShowing());

		// With no articles stored the dialog still opens, with an empty list.
		PrefsUtil.put(game, "faq_cumstomer_service_articles", "");
		SDKApi.showDisclaimerDialog(game);
		assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_disclaimer_listView)).getAdapter().getCount());
	}
}

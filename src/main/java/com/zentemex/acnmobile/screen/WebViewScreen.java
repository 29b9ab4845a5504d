/*
 * WebViewScreen shows a web page in an embedded WebView and picks the address from the int extra
 * stored under KEY_LINK. Four link values take their address from the child icons of the fifth
 * parent icon. Two link values build per-user addresses from the session alias and language, and
 * any other value builds a token-based address. onCreate records the screen as GlobalState's temp
 * screen when it is hosted inside TabScreen, then recreateScreen builds the layout, web clients
 * and buttons and starts the load. The progress dialog opened by CustomWebViewClient is shared
 * with the back-key listener and onDestroy, and the IBO and storefront buttons relaunch this same
 * activity with a different link.
 */
package com.zentemex.acnmobile.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

import com.zentemex.acnmobile.R;
import com.zentemex.acnmobile.common.applicationcontroller.MainController;
import com.zentemex.acnmobile.common.entity.Icon;
import com.zentemex.acnmobile.common.eventhandler.EventCodes;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.common.util.LanguageUtilities;

import java.util.List;

public class WebViewScreen extends Activity implements Refreshable{
	
	/**
	 * Stays null until the first onPageStarted; the page callbacks, the key listener and onDestroy
	 * all check or dismiss this one dialog.
	 */
	private ProgressDialog progressBar = null;
	private GlobalState globalState;
	/**
	 * Set once in recreateScreen; the Home and open-in-browser buttons reuse it, so it holds the
	 * landing address, not the page currently shown.
	 */
	private String url=null;
	private AlertDialog alertDialog;
	private WebView webView;
	private Button buttonBackOfficeLogin;
	private ImageButton buttonOpenInBrowser;
	private Button buttonIBO;
	private Button buttonStoreFront;
	
	/**
	 * Extra key shared with TabScreen, which forwards a link value through the More tab intent.
	 */
	public static final String KEY_LINK = "social_link";
	
	/**
	 * Values 0 to 3 select childIcons entries 0 to 3 in recreateScreen; DEFAULT_LINK, and any
	 * value not listed in that switch, falls to the token-based default branch.
	 */
	public static final int ACN_FACEBOOK 		= 0;
	public static final int ACN_TWITTER 		= 1;
	public static final int ACN_BLOG 			= 2;
	public static final int ACN_YOUTUBE 		= 3;
	public static final int PIQUING_SITE 		= 5;
	public static final int STORE_FRONT 		= 6;
	public static final int DEFAULT_LINK 		= 99;
	
	/*******************************************************************************************
	 * CustomWebViewClient class has methods will be perform action accordingly while loading
	 * web page
	 */
	private class CustomWebViewClient extends WebViewClient {
			
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			String str = url.replace("@2x", "");
				view.loadUrl(str);
				System.out.println("WV1: " + str);
			return true;
		}
		
		/********************************************************************************************
		 *	This method start the progress bar when page is loading
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			// A new dialog opens only when none is showing, so several onPageStarted calls during
			// redirects do not stack dialogs.
			if(progressBar==null || !progressBar.isShowing()){
				progressBar = ProgressDialog.show(WebViewScreen.this,
					null,
					getResources().getString(R.string.loading));
				// Attaches the back-key handler defined below, so pressing back while loading
				// closes the screen instead of only the dialog.
				progressBar.setOnKeyListener(dialogInterface);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if(progressBar!=null && progressBar.isShowing()){
				progressBar.dismiss();
			}
		}
		
		/*********************************************************************************************
		 * This method stop the progress bar if error occurs
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if(progressBar!=null && progressBar.isShowing()){
				progressBar.dismiss();
			}
			
			// The single alertDialog made in recreateScreen is reused, and each error overwrites
			// its title, message and button.
			alertDialog.setTitle(getResources().getString(R.string.error_occurred));
	    	alertDialog.setMessage(description);
	    	// The button handler is empty; pressing it only closes the dialog.
	    	alertDialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
	    	alertDialog.show();
		}
	}
	
	/******************************************************************************
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		globalState = (GlobalState) getApplication();
		LanguageUtilities.setLanguageByTag(getApplicationContext(),globalState);
		
		// getParent is non-null only when this activity runs embedded in a TabActivity such as
		// TabScreen.
		Activity a = getParent();
		if (a instanceof TabScreen){
			globalState.setTempScreen(this);
		}else{
			globalState.setTempScreen(null);
		}
		
		recreateScreen();
	}
	
	/**********************************************************************************************
	 * called when there is onchange in configuration parameters
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/*********************************************************************************************
	 * called when activity is destroy
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(progressBar!=null && progressBar.isShowing()){
			progressBar.dismiss();
		}
		// webView is assigned in recreateScreen, which onCreate always calls, so it is set by the
		// time the activity is destroyed.
		webView.stopLoading();
		// The shared state lets go of this screen
		if (globalState.getTempScreen() == this) {
			globalState.setTempScreen(null);
		}
	}
	
	/******************************************************************************
	 * Overriding inherited method of Refreshable interface
	 */
	@Override
	public void recreateScreen() {
		
		// requestFeature must run before setContentView; Android throws if a window feature is
		// requested after content has been set.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.webviewlayout);
		alertDialog = new AlertDialog.Builder(this).create();
		
		webView = (WebView) findViewById(R.id.webviewAcn);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		
		webView.setWebViewClient(new CustomWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				WebViewScreen.this.setTitle(getResources().getString(R.string.loading));
				// The window progress bar runs from 0 to 10000, so the 0 to 100 page progress is
				// scaled, e.g. 50 becomes 5000, a half-filled bar.
				WebViewScreen.this.setProgress(progress * 100);
				if(progress == 100) {
					WebViewScreen.this.setTitle(R.string.app_name);
				}
			}
		});
		
		buttonBackOfficeLogin = (Button) findViewById(R.id.buttonBackOfficeLogin);
		buttonBackOfficeLogin.setVisibility(View.GONE);
		
		buttonOpenInBrowser = (ImageButton) findViewById(R.id.buttonOpenInBrowser);
		buttonOpenInBrowser.setVisibility(View.GONE);
		
		buttonIBO = (Button) findViewById(R.id.buttonIBO);
		buttonIBO.setVisibility(View.GONE);
		
		buttonStoreFront = (Button) findViewById(R.id.buttonStorefront);
		buttonStoreFront.setVisibility(View.GONE);
		
		
		// Check the intent to see if the user hit social media button
		Intent intent = getIntent();
		// Without the extra, link is DEFAULT_LINK and the default branch below is taken.
		Integer link = intent.getIntExtra(KEY_LINK, DEFAULT_LINK);
		Integer tabId = intent.getIntExtra("tabId", 1);
		
		// The icon lists must be filled before the lookup below, which expects at least five
		// parent icons and, for the four social cases, at least four child icons.
		MainController.getInstance().executeAction(EventCodes.LOAD_ICONS, this, null);
		
		List<Icon> pIcons = globalState.getParentIcons();
		// Child icons are looked up by the id of the parent icon at index 4.
		List<Icon> childIcons = globalState.getChildIcons().get(pIcons.get(4).getId());
		
		// If user clicks social media then build url that matches link given
		switch(link){
			case ACN_FACEBOOK: 
				url = childIcons.get(0).getLink();
				break;
			case ACN_TWITTER: 
				url = childIcons.get(1).getLink();
				break;
			case ACN_BLOG:
				url = childIcons.get(2).getLink();
				break;
			case ACN_YOUTUBE: 
				url = childIcons.get(3).getLink();
				break;
			case PIQUING_SITE:
				// Both per-user sites show the browser, IBO and storefront buttons so the user can
				// switch between the two.
				buttonOpenInBrowser.setVisibility(View.VISIBLE);
				buttonBackOfficeLogin.setVisibility(View.GONE);
				buttonIBO.setVisibility(View.VISIBLE);
				buttonStoreFront.setVisibility(View.VISIBLE);
				url = "http://"+globalState.getUserSession().getAlias()+".office.example/r_index.asp?CO_LA="+globalState.getUserSession().getLanguage();
				break;
			case STORE_FRONT:
				buttonOpenInBrowser.setVisibility(View.VISIBLE);
				buttonBackOfficeLogin.setVisibility(View.GONE);
				buttonIBO.setVisibility(View.VISIBLE);
				buttonStoreFront.setVisibility(View.VISIBLE);
				url = "http://"+globalState.getUserSession().getAlias()+".shop.example/default.asp?CO_LA="+globalState.getUserSession().getLanguage();
				break;
			default:
				// The session token is appended directly after the url_web_view string, then the
				// language as the co_la parameter.
				url = getResources().getString(R.string.url_web_view) + globalState.getUserSession().getToken()
					+ "&co_la=" + globalState.getUserSession().getLanguage();
				// Only this branch shows the back office login button.
				buttonBackOfficeLogin.setVisibility(View.VISIBLE);
				buttonOpenInBrowser.setVisibility(View.GONE);
				break;
		}
		// Applies the same "@2x" stripping as shouldOverrideUrlLoading, so the first load and
		// followed links are treated alike.
		url = url.replace("@2x", "");
		ImageButton buttonBack = (ImageButton) findViewById(R.id.imageButtonBack);
		ImageButton buttonForward = (ImageButton) findViewById(R.id.imageButtonForward);
		ImageButton buttonHome = (ImageButton) findViewById(R.id.imageButtonHome);
		ImageButton buttonRefresh = (ImageButton) findViewById(R.id.imageButtonRefresh);
		
		/*****************************************************************************
		 *	Button Back Click Listener
		 */
		buttonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					webView.goBack();
			}
		});
		/******************************************************************************
		 * Button Forward Click Listener
		 */
		buttonForward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.goForward();
			}
		});
		
		/*****************************************************************************
		 * Button Home Click Listener
		 */
		buttonHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the address chosen when the screen was built, not to the first page
				// in history.
				webView.loadUrl(url);
			}
		});
		
		/*****************************************************************************
		 * Button Refresh Click Listener
		 */
		buttonRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		
		buttonBackOfficeLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the external browser at a fixed portal address that does not depend on the
				// session or the link value.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/login.do;jsessionid=YOUR_SESSION_ID"));
				startActivity(intent);
			}
		});
		
		buttonOpenInBrowser.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
		});
		
		buttonIBO.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts WebViewScreen again with PIQUING_SITE, so recreateScreen builds the
				// office address and shows the same button set.
				Intent intent = new Intent(WebViewScreen.this, WebViewScreen.class);
				intent.putExtra(KEY_LINK, PIQUING_SITE);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				WebViewScreen.this.startActivity(intent);
			}
		});
		
		buttonStoreFront.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same pattern as the IBO button, but with STORE_FRONT, so the shop address is
				// loaded.
				Intent intent = new Intent(WebViewScreen.this, WebViewScreen.class);
				intent.putExtra(KEY_LINK, STORE_FRONT);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				WebViewScreen.this.startActivity(intent);
			}
		});
		// Loading starts last, after the clients are attached, so the first page already opens the
		// progress dialog and feeds the title bar.
		webView.loadUrl(url);
	}
	
	/*****************************************************************************
	 * Overriding inherited method of Refreshable interface
	 */
	@Override
	public void doExceptionMethod(String message) {
		
	}

	/*****************************************************************************
	 * Back key on the progress dialog closes it and finishes the screen
	 */
	DialogInterface.OnKeyListener dialogInterface = new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			
			// Only ACTION_DOWN reacts, so one back press finishes once; returning true for every
			// key consumes all keys while the dialog is up, including back's ACTION_UP.
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==  KeyEvent.ACTION_DOWN){
				if(progressBar.isShowing()){
					progressBar.dismiss();
				}
				WebViewScreen.this.finish();
			}
			return true;
		}
	};

	@Override
	public boolean isTopScreen() {
		return false;
	}

	@Override
	public int getId() {
		return 0;
	}	
	
	@Override
	protected void onResume() {
		// Reapplies the stored language on each resume, as onCreate does, before the superclass
		// resumes.
		LanguageUtilities.setLanguageByTag(getApplicationContext(),globalState);
		super.onResume();
	}

}

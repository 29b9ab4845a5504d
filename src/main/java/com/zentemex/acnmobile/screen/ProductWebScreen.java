package com.zentemex.acnmobile.screen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zentemex.acnmobile.R;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.common.util.LanguageUtilities;

/**
 * Shows the team member's store-front page, the products offered to customers.
 */
public class ProductWebScreen extends Activity {

	private WebView webView;

	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalState globalState = (GlobalState) getApplication();
		// Runs before the layout is inflated, so what it sets is in place when the views are
		// built.
		LanguageUtilities.setLanguageByTag(getApplicationContext(), globalState);
		setContentView(R.layout.productwebview);

		// The same store-front address as WebViewScreen builds for STORE_FRONT
		url = "http://" + globalState.getUserSession().getAlias() + ".shop.example/default.asp?CO_LA="
				+ globalState.getUserSession().getLanguage();

		webView = (WebView) findViewById(R.id.webviewproduct);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this view instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());

		((Button) findViewById(R.id.closeButton)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.backButton)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// goBack is called without a canGoBack check.
				webView.goBack();
			}
		});
		((Button) findViewById(R.id.buttonShowInBrowser)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The browser gets the start address, not the page shown now.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		webView.loadUrl(url);
	}
}

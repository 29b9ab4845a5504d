/*
 * Builds a landing screen of six image tiles in a grid, sized from the display height, with a
 * language picker and four social-link buttons in the footer. onCreate records display size and
 * density, then recreateScreen computes the column width, fills the tile views from the landing
 * pages held in GlobalState, sets a new adapter and wires the button listeners. recreateScreen
 * runs again after a language change. Tapping a tile loads tab items off the main thread when none
 * are held, then opens TabScreen for that page's tab. Choosing a new language saves it to the user
 * session, reloads landing pages and tab items, and rebuilds the screen.
 */
package com.zentemex.acnmobile.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentemex.acnmobile.R;
import com.zentemex.acnmobile.common.applicationcontroller.ResourceController;
import com.zentemex.acnmobile.common.dao.UserSessionDAO;
import com.zentemex.acnmobile.common.entity.LandingPage;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.common.util.LanguageUtilities;

import java.io.IOException;
import java.util.regex.Pattern;

public class LandingScreenGridView extends Activity {
	
	// Declaration of views
	private GridView gridView;
	private TextView textViewHeader;
	private Button selectLanguageButton;
	private Button facebookButton;
	private Button twitterButton;
	private Button blogButton;
	private Button youtubeButton;
	private AlertDialog alertDialog;
	
	// Declaration of mutable variables
	private GlobalState globalState;
	private int columnWidth;
	private float textViewHeight;
	private float textSize;
	/**
	 * Holds the six tile views the adapter serves; initializeGridView replaces them on every
	 * recreateScreen, and each landing page's display index must fall in 0 to 5.
	 */
	private View[] listViews = new View[6];
	/**
	 * Language index at the moment the picker opened; the OK handler compares the selection
	 * against it to decide whether anything changed.
	 */
	private int defaultLanguageIndex;
	private int selectedLanguageIndex;
	/**
	 * Screen density factor; only an exact 1.5 switches recreateScreen to the small fixed-size
	 * footer drawables.
	 */
	private float scale;

	private float displayHeight;

	private float displayWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalState = (GlobalState) getApplication();
		setContentView(R.layout.landingscreen_gridview);
		
		// Runs before recreateScreen reads any string resources for the header and buttons.
		LanguageUtilities.setLanguageByTag(getApplicationContext(), globalState);
		
		facebookButton = (Button) findViewById(R.id.buttonFacebook);
		twitterButton = (Button) findViewById(R.id.buttonTwitter);
		blogButton = (Button) findViewById(R.id.buttonACNBlog);
		youtubeButton = (Button) findViewById(R.id.buttonYoutube);
		
		Display display = this.getWindowManager().getDefaultDisplay(); 
		DisplayMetrics outMetrics = new DisplayMetrics (); 
		display.getMetrics(outMetrics);
		 
		scale = getResources().getDisplayMetrics().density;
		// Display size is read once here, so a later recreateScreen after a language change reuses
		// these values.
		displayHeight = outMetrics.heightPixels;
		displayWidth = outMetrics.widthPixels;

		recreateScreen();

	}

	private void recreateScreen()
	{
		textViewHeader = (TextView) findViewById(R.id.textViewHeader);
		textViewHeader.setText(R.string.landing_page_header_text);

		selectLanguageButton = (Button) findViewById(R.id.buttonChooseLanguage);
		selectLanguageButton.setText(R.string.choose_language);
		
		int numberOfRows;
		// Landscape shows two rows of tiles and portrait three; the row count divides the free
		// height below.
		if (isLandScape()) numberOfRows = 2;
		else numberOfRows = 3;
		
		selectLanguageButton.setText(globalState.getUserSession().getLanguage());
		
		int height = (int) (displayHeight);
		int width = (int) (displayWidth);
		
		Resources r = getApplicationContext().getResources();
		textSize = r.getDimension(R.dimen.landing_text_size);
		// Text band under each image: 40 pixels plus two lines of text, so a 20 pixel text size
		// gives 80.
		textViewHeight = (int) (40 + textSize * 2);
		
		// column width is derived from the height left after header, footer, texts and spacing
		int spaceBetween = (int) r.getDimension(R.dimen.landing_grid_view_space);
		// Example, portrait: height 800, header 50, footer 40, text band 80, spacing 10 gives (800
		// - 50 - 40 - 240 - 30) / 3 = 146 pixels per column, and the image is square at that size.
		columnWidth = (int) ((height - (int) r.getDimension(R.dimen.landing_header_size) - (int) r.getDimension(R.dimen.landing_footer_size)
				- (textViewHeight * numberOfRows) - (spaceBetween * numberOfRows)) / numberOfRows);
	
		gridView = (GridView) findViewById(R.id.gridViewLandingPage);
		gridView.setColumnWidth(columnWidth);
		
		// Must run after columnWidth is set, because the new tiles and the text offsets are sized
		// from it.
		initializeGridView();
		gridView = (GridView) findViewById(R.id.gridViewLandingPage);
		gridView.setColumnWidth(columnWidth);
		// A fresh adapter makes the grid show the tile views that initializeGridView just rebuilt.
		gridView.setAdapter(new ImageAdapter());
		
		// At density 1.5 the footer uses fixed-size drawables, with a wider language button in
		// landscape; at other densities the language button wraps its content and is centred
		// vertically in its RelativeLayout parent.
		if (scale ==1.5) {
			
			facebookButton.setBackgroundResource(R.drawable.facebook_icon_28x27);
			twitterButton.setBackgroundResource(R.drawable.twitter_icon_28x27);
			blogButton.setBackgroundResource(R.drawable.blog_icon_28x27);
			youtubeButton.setBackgroundResource(R.drawable.youtube_icon_28x27);
			
			int id = 0;
			if (isLandScape()) id = (R.drawable.language_button_130x30);
			else id= (R.drawable.language_button_80x29);
			selectLanguageButton.setBackgroundResource(id);
			selectLanguageButton.setTextSize(11);
			
		} else {
			selectLanguageButton.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		    selectLanguageButton.setTextSize(14);
		    ((RelativeLayout.LayoutParams)selectLanguageButton.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
		
		}
		
		selectLanguageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View view) {
				// Cancels a picker that is still open so only one dialog exists at a time.
				if (alertDialog != null && alertDialog.isShowing()) alertDialog.cancel();
				int languageIndex = getLanguageIndex();
				defaultLanguageIndex = languageIndex;
				selectedLanguageIndex = languageIndex;
				// Labels come from languagestext while the stored value is read from the same
				// position of languages, so both arrays must list languages in the same order.
				alertDialog = new AlertDialog.Builder(LandingScreenGridView.this)
				.setTitle(R.string.choose_language)
				.setSingleChoiceItems(R.array.languagestext, defaultLanguageIndex, new DialogInterface.OnClickListener() {
					@Override
				    public void onClick(DialogInterface dialog, int whichButton) {
				                selectedLanguageIndex = whichButton;
				    }
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
					@Override
				                public void onClick(DialogInterface dialog, int whichButton) {
				                	// Pressing OK on the language already in use saves and reloads
				                	// nothing.
				                	if (defaultLanguageIndex != selectedLanguageIndex) {
				                		// set the language
				                		globalState.getUserSession().setLanguage(getApplicationContext().getResources().getStringArray(R.array.languages)[selectedLanguageIndex]);
				                		UserSessionDAO.updateUser(globalState.getUserSession());
				                		LanguageUtilities.setLanguageByTag(getApplicationContext(), globalState);
				                		
				                		// show toast to inform that the content is getting updated
										Toast.makeText(LandingScreenGridView.this, getResources().getString(R.string.loading), Toast.LENGTH_LONG).show();
								    	
				                		// reload content
								    	try {
											// Old tab items and landing pages are released before
											// loading again, and landing pages load before tab
											// items; the recreateScreen call afterwards builds the
											// tiles from the reloaded pages.
											ResourceController.recycleTabItems(globalState);
				                			ResourceController.recycleLandingPages(globalState);
				                			ResourceController.loadLandingPages(globalState);
				                			ResourceController.loadTabItems(globalState, getApplicationContext());
				                		} catch (IOException e) { }
				                		
				                		// recreate the screen
				                		recreateScreen();
				                	}
				                }
				}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();

				// Full screen keeps the status bar hidden while the dialog is shown.
				alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				alertDialog.show();
			}
		});
		
		facebookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View view) {
				// Each social button opens WebViewScreen with its own link constant under
				// KEY_LINK.
				Intent webviewSocial = new Intent(LandingScreenGridView.this, WebViewScreen.class);
				webviewSocial.putExtra(WebViewScreen.KEY_LINK, WebViewScreen.ACN_FACEBOOK);
				startActivity(webviewSocial);
			}
		});
		
		twitterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View view) {
				Intent webviewSocial = new Intent(LandingScreenGridView.this, WebViewScreen.class);
				webviewSocial.putExtra(WebViewScreen.KEY_LINK, WebViewScreen.ACN_TWITTER);
				startActivity(webviewSocial);
			}
		});
		
		blogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View view) {
				Intent webviewSocial = new Intent(LandingScreenGridView.this, WebViewScreen.class);
				webviewSocial.putExtra(WebViewScreen.KEY_LINK, WebViewScreen.ACN_BLOG);
				startActivity(webviewSocial);
			}
		});
		
		youtubeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View view) {
				Intent webviewSocial = new Intent(LandingScreenGridView.this, WebViewScreen.class);
				webviewSocial.putExtra(WebViewScreen.KEY_LINK, WebViewScreen.ACN_YOUTUBE);
				startActivity(webviewSocial);
			}
		});
	}

	private boolean isLandScape() {
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// Rotations of 90 and 270 degrees count as landscape; 0 and 180 count as portrait.
		return ((display.getRotation() != Surface.ROTATION_0) && (display.getRotation() != Surface.ROTATION_180));

	}
	
	/**
	 * Serves the fixed array of prebuilt tiles, so the grid always has six cells.
	 */
	public class ImageAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return  listViews.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Returns the prebuilt tile and ignores convertView, so a cell's view is never swapped
			// for another.
			return listViews[position];
		}
	}
	
	private void initializeGridView() {
		
		// initialize the list views
		listViews[0] = getNewImageView();
		listViews[1] = getNewImageView();
		listViews[2] = getNewImageView();
		listViews[3] = getNewImageView();
		listViews[4] = getNewImageView();
		listViews[5] = getNewImageView();

		// set the values for the list views
		for (LandingPage landingPage : globalState.getLandingPages()) {
			// textPosition holds an x and a y offset separated by a pipe, both on the 200-unit
			// scale that getPixels converts.
			String[] textProperties = landingPage.getTextPosition().split(Pattern.quote("|"));
			int x = getPixels(textProperties[0]);
			int y = getPixels(textProperties[1]);
			// A second landing page with the same display index replaces the image and click
			// listener of that tile and adds another text view to it.
			RelativeLayout item = (RelativeLayout) listViews[landingPage.getDispIndex()];
			ImageView imageViewItem = (ImageView) item.findViewById(88888);
			imageViewItem.setImageBitmap(landingPage.getImage());
			imageViewItem.setOnClickListener(new LandingClickListener(landingPage));
			
			TextView textView = new TextView(this);
			textView.setBackgroundColor(Color.TRANSPARENT);
			textView.setMaxLines(3);
			String[] colorProperties = landingPage.getTextColor().split(Pattern.quote("|"));
			// Each colour component is parsed and multiplied by 255, so a component of 0 gives 0
			// and 1 gives 255.
			int red = Integer.parseInt(colorProperties[0]) * 255;
			int green = Integer.parseInt(colorProperties[1]) * 255;
			int blue = Integer.parseInt(colorProperties[2]) * 255;
			
			textView.setTextColor(Color.rgb(red, green, blue));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.landing_text_size));
     		textView.setText(landingPage.getTextString());
			item.addView(textView);
     		// addView supplies the RelativeLayout params read here; the margins place the text at
     		// the page's offset and its box is one column square.
     		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) textView.getLayoutParams();
			param.leftMargin = x;
			param.topMargin = y;
			param.height = columnWidth;
			param.width = columnWidth;
			// Centres each line of up to three lines horizontally within the column-wide box.
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}
	
	private RelativeLayout getNewImageView() {
		RelativeLayout relativeLayout = new RelativeLayout(this);
		// Each tile is one column wide and tall enough for the square image plus the text band
		// below it.
		relativeLayout.setLayoutParams(new AbsListView.LayoutParams(columnWidth, (int) (columnWidth + textViewHeight)));
		
		RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(columnWidth, columnWidth);
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(imageParam);
		imageView.setAdjustViewBounds(false);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// fixed id used to find the image view inside each grid item
		imageView.setId(88888);
		relativeLayout.addView(imageView);
		
		return relativeLayout;
	}
	
	// positions are given on a 200-unit scale relative to the column width
	private int getPixels(String num) {
		// Example: with a 146 pixel column, "100" gives 100 * 146 / 200 = 73 pixels; multiplying
		// before dividing keeps the integer result from rounding to zero.
		return Integer.parseInt(num) * columnWidth / 200;
	}
	
	private class LandingClickListener implements View.OnClickListener {
		public final String TAG = LandingClickListener.class.getSimpleName();
		private LandingPage landingPage;
		private Integer link;
		
		public LandingClickListener(LandingPage landingPage) {
			this.landingPage = landingPage;
		}

		public void onClick(View view) {
			// A landing tile always passes STORE_FRONT as the link. The social buttons pass their
			// own links.
			link = WebViewScreen.STORE_FRONT;
			// The string passed to execute is not read by the task.
			new LoadImageTask(landingPage,link).execute(
					"");
		}
	}
	
	private class LoadImageTask extends AsyncTask<String, Void, Boolean> {
		
		private LandingPage landingPage;
		private Integer link;

		public LoadImageTask(LandingPage landingPage, Integer link) {
			this.landingPage = landingPage;
			this.link = link;
		}

		@Override
		protected Boolean doInBackground(String... uri) {
			try {
				// Tab items are loaded only when none are held yet, so later taps reuse those
				// already loaded.
				if (globalState.getTabItems() == null) ResourceController.loadTabItems(globalState, getApplicationContext());
			} catch (IOException ex) {}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread after the background load, hiding the progress bar shown in
			// onPreExecute before opening TabScreen with the page's tab id and the link.
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			Intent intent = new Intent (LandingScreenGridView.this, TabScreen.class);
	        intent.putExtra("tabId", landingPage.getTabItemId());
	        intent.putExtra(WebViewScreen.KEY_LINK, link);
	        startActivity(intent);
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
	}
	
	private int getLanguageIndex() {
		String[] languages = getApplicationContext().getResources().getStringArray(R.array.languages);
		for (int i = 0; i < languages.length; i++) {
			String language = languages[i];
			if (language.equals(globalState.getUserSession().getLanguage())) return i;
		}
		// Falls back to the first entry when the session language is not found in the array.
		return 0;
	}
}

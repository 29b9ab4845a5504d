/*
 * Lists every tab item after the first three in a ListView and opens the chosen one in the screen
 * class that matches its view style. onCreate copies the items from index 3 onward into
 * moretabItems and records each item's ctr against its index in the full tab list, in
 * GlobalState's tab map. showScreen fires a CHANGE_TAB action for the item, then starts the target
 * activity with the tabId and headerTitle extras that MenuViewScreen reads. A "tabId" string extra
 * on the incoming intent opens that tab's screen at once.
 */
package com.zentemex.acnmobile.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentemex.acnmobile.R;
import com.zentemex.acnmobile.common.applicationcontroller.MainController;
import com.zentemex.acnmobile.common.entity.TabItem;
import com.zentemex.acnmobile.common.eventhandler.EventCodes;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.common.util.LanguageUtilities;

import java.util.ArrayList;

public class MoreTabScreen extends Activity {

    private ArrayList<TabItem> moretabItems;

    private GlobalState globalState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        globalState = (GlobalState) getApplication();
		LanguageUtilities.setLanguageByTag(getApplicationContext(), globalState);
        ArrayList<TabItem> tabItems = globalState.getTabItems();
        moretabItems = new ArrayList<TabItem>();
        // The map stores the index in the full list, not in moretabItems. For example, the item at
        // index 5 is stored as 5 and shown at list position 2. With three or fewer tab items, the
        // list is empty.
        for (int i=3;i<tabItems.size(); i++) {
            TabItem tabItem = tabItems.get(i);
            moretabItems.add(tabItem);
            globalState.getTabMap().put(tabItem.getCtr(), i);
        }
        setContentView(R.layout.morescreen);

        ListView listView = (ListView) findViewById(R.id.listViewMore);

        EfficientAdapter adapter = new EfficientAdapter(this, R.layout.morerow, moretabItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                showScreen(position);
            }
        });
        // The extra arrives as a string and must parse as an integer. A tab id missing from the
        // map is ignored; otherwise, subtracting 3 turns its stored index back into a list
        // position.
        String tabId= getIntent().getStringExtra("tabId");
        if(tabId != null) {
	        	if((globalState.getTabMap().get(Integer.valueOf(tabId))) != null) {
	    			showScreen((globalState.getTabMap().get(Integer.valueOf(tabId)))-3);
	    		}
		 }
    }

    /**
     * position indexes moretabItems, so it must lie between 0 and that list's size minus 1.
     */
    private void showScreen(final int position) {
    	TabItem tabItem = moretabItems.get(position);
    	final Object[] param = new Object[1];
    	param[0] = tabItem.getCtr();
    	MainController.getInstance().executeAction(EventCodes.CHANGE_TAB, this, param);            
		// The tab change runs on the item's ctr before the screen class is chosen from its view
		// style.
		final Intent intent = new Intent(this, getContentClass(tabItem.getViewStyle()));
        intent.putExtra("tabId", tabItem.getCtr());
        // Only these four tab ids receive the link extra, which is forwarded from this activity's
        // intent with a default of STORE_FRONT.
        if(tabItem.getCtr() == 17 || tabItem.getCtr() == 22 || tabItem.getCtr() == 74 || tabItem.getCtr() == 80) {
        	intent.putExtra(WebViewScreen.KEY_LINK,
        			getIntent().getIntExtra(WebViewScreen.KEY_LINK, WebViewScreen.STORE_FRONT));
        }
        intent.putExtra("headerTitle", tabItem.getHeaderText());
        startActivity(intent);
    }
    
    @Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}

    /**
     * Maps a view style to a screen: 10 or 12 to ListViewScreen, 1 or 11 to WebViewScreen, 18 or
     * 20 to MenuViewScreen, and null or any other value, such as 5, to Login.
     */
    private Class<? extends Activity> getContentClass(Integer viewStyle) {

        Class<? extends Activity> contentClass;

        if(viewStyle == null) {
            contentClass = Login.class;
        } else {
            switch(viewStyle) {
                case 10:
                case 12:
                    contentClass = ListViewScreen.class;
                    break;
                case 1:
                case 11:
                    contentClass = WebViewScreen.class;
                    break;
                case 18:
                case 20:
                    contentClass = MenuViewScreen.class;
                    break;
                default:
                    contentClass = Login.class;
                    break;
            }
        }
        return contentClass;
    }

    /**
     * Reuses recycled rows through a ViewHolder kept in each row's tag, so the text and icon views
     * are looked up once per inflated row instead of on every getView call.
     */
    private static class EfficientAdapter extends ArrayAdapter<TabItem> {
        private LayoutInflater layoutInflater;

        private ArrayList<TabItem> items;

        public EfficientAdapter(Context context, int textViewResourceId, ArrayList<TabItem> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
            layoutInflater = LayoutInflater.from(context);
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Always inflates morerow, whatever resource id was passed to the constructor.
                convertView = layoutInflater.inflate(R.layout.morerow, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView
                        .findViewById(R.id.moretextrow);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.moreimage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both the title and the icon are set on every call, because a reused row still shows
            // its previous item.
            holder.text.setText(items.get(position).getTitle());

            holder.icon.setImageBitmap(items.get(position).getImage());
            return convertView;
        }

        static class ViewHolder {
            TextView text;

            ImageView icon;
        }
    }
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    @Override
    protected void onResume() {
		// The language is reapplied on each resume, not only in onCreate.
		LanguageUtilities.setLanguageByTag(getApplicationContext(), globalState);
        super.onResume();
    }
}

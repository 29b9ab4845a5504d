/*
 * Shows the app's landing list, a language chooser and an exit confirmation, all working off the
 * shared GlobalState held by the Application object. On create it loads landing pages into that
 * state if they are absent, binds them to the list through EfficientAdapter, and shows any pending
 * offline message once. Tapping a row either opens the product web screen or asks MainController
 * to show a tab screen. Changing the language saves the session, reloads landing pages and tab
 * items, and restarts this activity. Confirming exit recycles every cached bitmap in the shared
 * state before ending the process.
 */
package com.zentemex.acnmobile.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentemex.acnmobile.R;
import com.zentemex.acnmobile.common.applicationcontroller.MainController;
import com.zentemex.acnmobile.common.applicationcontroller.ResourceController;
import com.zentemex.acnmobile.common.dao.UserSessionDAO;
import com.zentemex.acnmobile.common.entity.LandingPage;
import com.zentemex.acnmobile.common.entity.SlideItem;
import com.zentemex.acnmobile.common.entity.TabItem;
import com.zentemex.acnmobile.common.eventhandler.EventCodes;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.common.util.LanguageUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class LandingPageScreen extends Activity
{
   private AlertDialog alertDialog;

   private GlobalState globalState;

   private int defaultItem;

   private int selectedItem;

   /**
    * Called when the activity is first created.
    */

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Landing pages, tab items, slide items, the user session and the login screen all live on
      // this application object, so they outlive this activity and are shared with other screens.
      this.globalState = (GlobalState) getApplication(); // grab the shared
      // global application
      // state

      LanguageUtilities.setLanguageByTag(getApplicationContext(), globalState);

      // load landing pages here, if not already loaded
      if (this.globalState.getLandingPages() == null)
      {
         try
         {
            // Landing pages are loaded once per process; later creations, including the restart
            // after a language change, reuse what is already in the global state.
            ResourceController.loadLandingPages(globalState);
         }
         catch (IOException e)
         {
         }
      }

      setContentView(R.layout.landingscreen);

      final Button spinnerlanButton = (Button) findViewById(R.id.ButtonSpinner);

      spinnerlanButton.setText(getResources().getString(R.string.choose_language));

      spinnerlanButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {

            // prevent multi instances from conflicting
            if (LandingPageScreen.this.alertDialog != null && LandingPageScreen.this.alertDialog.isShowing())
            {
               // Cancelling any dialog still showing keeps a single chooser on screen, since the
               // field only tracks the latest one.
               LandingPageScreen.this.alertDialog.cancel();
            }

            int languageIndex = getLanguageIndex();
            // Both indexes start at the current language, so pressing OK without picking a
            // different row leaves them equal and changes nothing.
            defaultItem = languageIndex;
            LandingPageScreen.this.selectedItem = languageIndex;

            LandingPageScreen.this.alertDialog = new AlertDialog.Builder(LandingPageScreen.this)
                  .setTitle(R.string.choose_language)
                  .setSingleChoiceItems(R.array.languagestext, defaultItem, new DialogInterface.OnClickListener()
                  {
                     @Override
                     public void onClick(DialogInterface dialog, int whichButton)
                     {
                        // For a single-choice list, whichButton is the index of the tapped row in
                        // R.array.languagestext, which is expected to line up with
                        // R.array.languages.
                        selectedItem = whichButton;
                     }
                  }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                  {
                     @Override
                     public void onClick(DialogInterface dialog, int whichButton)
                     {
                        // Only a real change triggers the save, reload and restart below.
                        if (defaultItem != selectedItem)
                        {
                           // update user session (DB)
                           globalState.getUserSession().setLanguage(getApplicationContext().getResources().getStringArray(R.array.languages)[selectedItem]);
                           // The chosen tag is persisted so the language survives a restart of the
                           // app.
                           UserSessionDAO.updateUser(globalState.getUserSession());
                           // now must reload
                           LanguageUtilities.setLanguageByTag(getApplicationContext(), globalState);
                           Toast.makeText(LandingPageScreen.this, getResources().getString(R.string.loading),Toast.LENGTH_LONG).show();
                           try
                           {
                              // Old tab items and landing pages are released first, then reloaded
                              // so their text comes from resources in the newly set language; tab
                              // items also need the application context.
                              ResourceController.recycleTabItems(globalState);
                              ResourceController.recycleLandingPages(globalState);

                              ResourceController.loadLandingPages(globalState);
                              ResourceController.loadTabItems(globalState, getApplicationContext());
                           }
                           catch (IOException e)
                           {
                           }

                           // Finishing and relaunching this activity re-inflates the layout and
                           // strings under the new locale.
                           LandingPageScreen.this.finish();
                           Intent myIntent = new Intent(LandingPageScreen.this, LandingPageScreen.class);
                           LandingPageScreen.this.startActivity(myIntent);
                        }
                     }
                  }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                  {
                     @Override
                     public void onClick(DialogInterface dialog, int whichButton)
                     {
                     }
                  }).create();
            // The fullscreen flag is applied to the dialog's own window before show().
            LandingPageScreen.this.alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LandingPageScreen.this.alertDialog.show();

         }
      });

      final ListView listView = (ListView) findViewById(R.id.landinglist);
      // load data into the list

      final EfficientAdapter adapter = new EfficientAdapter(this, R.layout.landingrow, this.globalState.getLandingPages());

      listView.setAdapter(adapter);
      // if need to have press of enter key on a line trigger an event
      listView.setOnItemClickListener(new FocusSelectListener(listView));

      if (this.globalState.getOfflineMessage() != null)
      {
         // The offline message is cleared after being shown so the restart after a language change
         // does not display it again.
         showDialog(this.globalState.getOfflineMessage());
         this.globalState.setOfflineMessage(null);
      }

   }

   /**
    * Linear search of R.array.languages for the session's language. For an array of three tags
    * where the session holds the second, it returns 1; with no match it falls back to 0, the first
    * entry.
    */
   private int getLanguageIndex()
   {

      String[] languages = getApplicationContext().getResources().getStringArray(R.array.languages);
      for (int i = 0; i < languages.length; i++)
      {
         if (languages[i].equals(globalState.getUserSession().getLanguage()))
         {
            return i;
         }
      }
      return 0;
   }

   public void showDialog(String message)
   {

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // Not cancelable, so back or an outside tap cannot dismiss it; only OK closes the message.
      builder.setMessage(message).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int id)
         {
            dialog.cancel();
         }
      });
      AlertDialog alert = builder.create();
      alert.setOwnerActivity(this);
      alert.show();
   }

   @Override
   public void onAttachedToWindow()
   {
      super.onAttachedToWindow();
      // Requests a 32-bit window format once the window exists.
      this.getWindow().setFormat(PixelFormat.RGBA_8888);
   }

   /*
    * trap the back button
    * 
    * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
         // Returning true consumes the back key, so the default finish does not happen; leaving is
         // only possible through the exit dialog.
         showExitMessage();
         return true;
      } // pass on to be processed as normal
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public void onConfigurationChanged(final Configuration newConfig)
   {
      super.onConfigurationChanged(newConfig);
   }

   /**
    * Asks for confirmation before closing the app; the negative button just dismisses the dialog.
    */
   public void showExitMessage()
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(getResources().getString(R.string.exit_app)).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int id)
         {
            if (LandingPageScreen.this.globalState.getSlideItems() != null)
            {
               Collection<List<SlideItem>> values = globalState.getSlideItems().values();
               for (List<SlideItem> listVal : values)
               {
                  if (listVal != null)
                  {
                     Iterator<SlideItem> iter = listVal.iterator();
                     while (iter.hasNext())
                     {
                        SlideItem each = iter.next();

                        // Images may already be null if never loaded or released earlier; after
                        // recycle the reference is cleared so nothing later draws a recycled
                        // bitmap.
                        if (each.getImage() != null)
                        {
                           each.getImage().recycle();
                           each.setImage(null);
                        }
                     }
                  }
               }
            }

            if (LandingPageScreen.this.globalState.getLandingPages() != null)
            {
               Iterator<LandingPage> iter = globalState.getLandingPages().iterator();
               while (iter.hasNext())
               {
                  LandingPage each = iter.next();

                  if (each.getImage() != null)
                  {
                     each.getImage().recycle();
                     each.setImage(null);
                  }
               }
            }

            if (LandingPageScreen.this.globalState.getTabItems() != null)
            {
               Iterator<TabItem> iter = globalState.getTabItems().iterator();
               while (iter.hasNext())
               {
                  TabItem each = iter.next();

                  if (each.getImage() != null)
                  {
                     each.getImage().recycle();
                     each.setImage(null);
                  }
               }
            }

            LandingPageScreen.this.finish();
            // The login screen is kept in global state so it can be closed here too, leaving no
            // activity of the app behind.
            globalState.getLoginScreen().finish();

            dialog.cancel();
            // Ends the whole process, which also drops everything cached in GlobalState.
            System.exit(0);
         }
      }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int id)
         {
            dialog.cancel();
         }
      });
      final AlertDialog alert = builder.create();
      alert.setOwnerActivity(this);
      alert.show();
   }

   /**
    * Routes row taps to the screen for that row's tab item; the constructor argument is not
    * stored.
    */
   class FocusSelectListener implements OnItemClickListener
   {

      public FocusSelectListener(final ListView listViewFocus)
      {

      }

      public void onNothingSelected(AdapterView<?> parent)
      {
      }

      @Override
      public void onItemClick(AdapterView<?> parentAdapter, View view, final int position, long id)
      {
         final EfficientAdapter adapter = ((EfficientAdapter) parentAdapter.getAdapter());
         // The landing page at the tapped position supplies the tab item id that decides the
         // destination.
         final Integer tabItemId = adapter.getItem(position).getTabItemId();

         // Id 17 goes straight to ProductWebScreen; every other id is dispatched to the controller
         // with the id as its only parameter.
         if (tabItemId.intValue() == 17)
         {
            // tabId 17 opens the product web screen
            final Intent myIntent = new Intent(LandingPageScreen.this, ProductWebScreen.class);
            LandingPageScreen.this.startActivity(myIntent);
         }
         else
         {
            final Object[] param = { tabItemId };
            MainController.getInstance().executeAction(EventCodes.SHOW_TABSCREEN, LandingPageScreen.this, param);
         }
      }

   }

   /**
    * Array adapter over the landing-page list held in global state, using a view holder so
    * recycled rows skip repeated child lookups.
    */
   private static class EfficientAdapter extends ArrayAdapter<LandingPage>
   {

      private LayoutInflater layoutInflater;

      private ArrayList<LandingPage> items;

      public EfficientAdapter(Context context, int textViewResourceId, ArrayList<LandingPage> items)
      {
         super(context, textViewResourceId, items);
         // The same list is kept here so getView reads text and images directly by position.
         this.items = items;
         layoutInflater = LayoutInflater.from(context);
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         ViewHolder holder;

         if (convertView == null)
         {
            // A row is inflated only when the list has no recycled view; the holder is attached as
            // its tag for later reuse.
            convertView = layoutInflater.inflate(R.layout.landingrow, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.landingtextrow);
            holder.icon = (ImageView) convertView.findViewById(R.id.landingimage);
            convertView.setTag(holder);
         }
         else
         {
            holder = (ViewHolder) convertView.getTag();
         }
         
            // Text and image are set on every call because a recycled row still shows the data of
            // the row it last displayed.
            holder.text.setText(this.items.get(position).getTextString());
            holder.icon.setImageBitmap(this.items.get(position).getImage());
         

         // make alternate rows a different colour
         if (position == 0 || position % 2 == 0)
         {
            convertView.setBackgroundColor(0x40000000);
         }
         else
         {
            convertView.setBackgroundColor(0x00000000);
         }
         return convertView;
      }

      /**
       * Caches the two child views of a landing row.
       */
      static class ViewHolder
      {

         ImageView icon;

         TextView text;
      }

   }

}

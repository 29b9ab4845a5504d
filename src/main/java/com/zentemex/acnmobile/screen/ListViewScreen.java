/*
 * Shows one tab's slide items as a scrolling list and lets the user open an item, download its
 * media or delete downloaded media. recreateScreen loads the tab's items into GlobalState through
 * ResourceController and then picks an adapter. If the first item's media type is "product", the
 * items are split into two titled sections by their upper-slide flag; otherwise a plain row
 * adapter is used. The click and long-click listeners find the tapped SlideItem in whichever
 * adapter is attached, then branch on download state, media type and whether the file exists on
 * external storage. onResume reloads images and notifies the adapter, while onPause and onDestroy
 * recycle the tab's resources except across a configuration change, and download progress bars are
 * handed to queued FileDownloaders through GlobalState maps keyed by the item's ctr.
 */
package com.zentemex.acnmobile.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentemex.acnmobile.R;
import com.zentemex.acnmobile.common.applicationcontroller.ResourceController;
import com.zentemex.acnmobile.common.dao.SlideItemDAO;
import com.zentemex.acnmobile.common.entity.SlideItem;
import com.zentemex.acnmobile.common.network.CheckConnection;
import com.zentemex.acnmobile.common.sdcard.ReadFileSDCard;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.common.util.FileDownloader;
import com.zentemex.acnmobile.common.util.LanguageUtilities;
import com.zentemex.acnmobile.slideitem.SlideItemViewer;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ListViewScreen extends Activity implements Refreshable {

  /**
   * Read from the "tabId" intent extra, defaulting to 1, and used as the key for loading, looking
   * up and recycling this tab's items in GlobalState.
   */
  private Integer tabId;

  private String headerTitle;

  private GlobalState globalState;

  /**
   * The tab's items as held in GlobalState after loading; the adapters render rows from the list
   * they were given.
   */
  private List<SlideItem> slideItems;

  private ListView listView;

  /**
   * Stays null when loading fails in recreateScreen; onResume tests for null to skip its refresh.
   */
  private ListAdapter listAdapter;

  /**
   * True between onResume and onPause and reported by isTopScreen.
   */
  private boolean activeScreen;

  /**
   * Set when the activity is torn down for a configuration change, so onDestroy keeps the tab's
   * resources for the next instance instead of recycling them; onDestroy clears it again.
   */
  private boolean destroyRotationState;

  public ListViewScreen() {
    destroyRotationState = false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The Application object is the shared GlobalState, and it must be assigned before
    // recreateScreen, which loads items into it.
    this.globalState = (GlobalState) getApplication();
    // The language is applied before recreateScreen inflates the layout, so that its strings come
    // from the chosen locale.
    LanguageUtilities.setLanguageByTag(getApplicationContext(), globalState);
    recreateScreen();
  }

  /**
   * The message is chosen by media type, ignoring case: "video", "pdf", and anything else falls
   * back to the presentation text. The dialog cannot be dismissed with back; only OK starts the
   * download.
   */
  public void showDownloadConfirmationMessage(SlideItem slideItem, ProgressBar progressBarAssociated) {

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    int messageString;
    if (slideItem.getMediaType().equalsIgnoreCase("video")) {
      messageString = R.string.new_video;
    } else if (slideItem.getMediaType().equalsIgnoreCase("pdf")) {
      messageString = R.string.new_PDF;
    } else {
      messageString = R.string.new_presentation;
    }

    builder.setMessage(messageString).setCancelable(false)
        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            downloadContent(slideItem, progressBarAssociated);
            dialog.cancel();
          }
        })
        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        });

    AlertDialog alertDialog = builder.create();
    alertDialog.setOwnerActivity(this);
    alertDialog.show();
  }

  /**
   * The row's progress bar is stored under the item's ctr before the FileDownloader is queued, so
   * it is already in the map when the download is handed over.
   */
  protected void downloadContent(SlideItem slideItem, ProgressBar progressBarAssociated) {
    final GlobalState globalState = ((GlobalState) getApplication());
    globalState.getProgressBarBySlideItemId().put(slideItem.getCtr(), progressBarAssociated);
    FileDownloader fileDownloader = new FileDownloader(ListViewScreen.this, slideItem);
    globalState.addFileDownloaderToQueue(fileDownloader);
  }

  /**
   * Only Yes calls deleteFile; No just closes the dialog and leaves the media in place.
   */
  public void showDeleteMessage(SlideItem slideItem) {

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getResources().getString(
      R.string.delete_file)).setCancelable(false).setPositiveButton(
      getResources().getString(R.string.yes),
      new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          deleteFile(slideItem);
          dialog.cancel();
        }
      }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });
    AlertDialog alertDialog = builder.create();
    alertDialog.setOwnerActivity(this);
    alertDialog.show();
  }

  /**
   * Nothing changes, not even the up-to-date flag, unless external storage is both available and
   * writable.
   */
  private void deleteFile(SlideItem slideItem) {
    if (globalState.isExternalStorageAvailable() && globalState.isExternalStorageWritable()) {
      // The item is marked not up to date (0) and persisted first, so a later tap offers a fresh
      // download instead of opening a missing file.
      slideItem.setMediaUpToDate(new Integer(0));
      SlideItemDAO.updateSlideItem(slideItem);
      SlideItemDAO.updateSlideItem(slideItem);
      String path = slideItem.getSDCardMediaPath();
      File fileSDcard = new File(path);
      if (fileSDcard.exists()) {
        fileSDcard.delete();

      }
      String pathFolder = slideItem.getSDCardFolderPath();
      File folder = new File(pathFolder);
      if (folder.exists()) {
        // File.delete removes a directory only when it is empty, so each entry directly inside the
        // folder is deleted before the folder itself.
        String[] fileList = folder.list();
        for (int i = 0; i < fileList.length; i++) {
          File fileToDelete = new File(pathFolder + "/" + fileList[i]);
          if (fileToDelete.exists()) {
            fileToDelete.delete();
          }
        }
        folder.delete();
      }

    }

  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Can be called from any thread: the dialog is posted to the UI thread, because dialogs must be
   * built there.
   */
  public void doExceptionMethod(final String message) {
    this.runOnUiThread(new Runnable() {
      public void run() {
        showDialog(message);
      }
    });
  }

  /**
   * A single-button OK dialog with the given text that cannot be dismissed with back.
   */
  public void showDialog(String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(message).setCancelable(false).setPositiveButton(
      getResources().getString(R.string.ok),
      new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });
    AlertDialog alertDialog = builder.create();
    alertDialog.setOwnerActivity(this);
    alertDialog.show();
  }

  public void recreateScreen() {

    // Both values come from the launching intent, so a recreate rebuilds the same tab with the
    // same header.
    tabId = getIntent().getIntExtra("tabId", 1);
    headerTitle = getIntent().getStringExtra("headerTitle");
    // If loading fails, the dialog is shown and the method returns before any content view is set
    // or listAdapter is assigned, so onResume skips its refresh.
    try {
      ResourceController.loadSlideItemsByTabId(globalState, tabId);
    } catch (IOException e) {
      showDialog(getApplicationContext().getResources()
          .getString(R.string.error_occurred));
      return;
    }

    setContentView(R.layout.liststylelayout);
    TextView textView = (TextView) findViewById(R.id.textViewTop);
    textView.setText(headerTitle);
    listView = (ListView) findViewById(R.id.listViewItems);
    // An empty list still gets an EfficientAdapter in the last branch, so the screen shows an
    // empty list rather than nothing.
    slideItems = globalState.getSlideItems().get(tabId);

    if (slideItems.size() > 0) {
      // The first item's media type alone decides the layout for the whole tab.
      if (slideItems.get(0).getMediaType().equalsIgnoreCase("product")) {
        ArrayAdapter<SlideItem> topItems = new ArrayAdapter<SlideItem>(this, R.layout.productrow);
        ArrayAdapter<SlideItem> bottomItems = new ArrayAdapter<SlideItem>(this, R.layout.productrow);
        for (int x = 0; x < slideItems.size(); x++) {
          // A flag of 0 sends the item to the residential section, and any other value to small
          // business; for example, flags 0, 1, 0 give two residential rows and one small-business
          // row.
          if (slideItems.get(x).getIsUpperSlide() == 0) {
            bottomItems.add(slideItems.get(x));
          } else {
            topItems.add(slideItems.get(x));
          }
        }
        listAdapter = new SeparatedListAdapter(this);
        // A group with no items gets no section, so no header appears without rows, and
        // residential always comes first because sections keep insertion order.
        if (bottomItems.getCount() > 0) {
          ((SeparatedListAdapter) listAdapter).addSection(getApplicationContext().getResources().getString(R.string.residential), bottomItems);
        }
        if (topItems.getCount() > 0) {
          ((SeparatedListAdapter) listAdapter).addSection(getApplicationContext().getResources().getString(R.string.small_business), topItems);
        }
        listView.setAdapter(listAdapter);
      } else {
        listAdapter = new EfficientAdapter(this, R.layout.storiesrow, slideItems);
        listView.setAdapter(listAdapter);
      }
    } else {
      EfficientAdapter adapter = new EfficientAdapter(this, R.layout.storiesrow, slideItems);
      listAdapter = adapter;
      listView.setAdapter(adapter);
    }
    listView.setOnItemClickListener(new FocusSelectListener());
    listView.setOnItemLongClickListener(new LongSelectListener());
  }

  /**
   * The framework calls this only when it destroys the activity for a configuration change, and it
   * does so before onDestroy, which is what lets the flag reach onDestroy in time.
   */
  @Override
  public Object onRetainNonConfigurationInstance() {
    destroyRotationState = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  protected void onResume() {
    activeScreen = true;
    // Marks this tab as current in GlobalState; onPause clears it to null.
    globalState.setCurrentActivityId(tabId);
    LanguageUtilities.setLanguageByTag(getApplicationContext(), globalState);
    if (listAdapter == null) {
      // recreateScreen could not load the items, so there is nothing to refresh.
      super.onResume();
      return;
    }
    try {
      // Images are reloaded on every resume because onPause may have recycled this tab's resources
      // while another tab was shown.
      ResourceController.loadSlideImagesByTabId(globalState, tabId);
    } catch (IOException e) {
      showDialog(getApplicationContext().getResources()
          .getString(R.string.error_occurred));
      super.onResume();
      return;
    }
    slideItems = globalState.getSlideItems().get(tabId);
    // Notifying the adapter rebinds the visible rows to the reloaded images.
    if (listAdapter instanceof SeparatedListAdapter) {
      ((SeparatedListAdapter) listAdapter).notifyDataSetChanged();
    } else {
      ((EfficientAdapter) listAdapter).notifyDataSetChanged();
    }
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    // Only a real destroy recycles the tab's resources; a destroy after
    // onRetainNonConfigurationInstance keeps them and resets the flag.
    if (!destroyRotationState) {
      ResourceController.recycleSlideItemsByTabId(globalState, tabId);
    } else {
      destroyRotationState = false;
    }
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    activeScreen = false;
    globalState.setCurrentActivityId(null);
    // Recycling happens only when the activity is not finishing, is hosted in a TabScreen, and the
    // host's current tab is not this one. The tab map gives this tab's position, offset by one
    // from the TabHost index: if the map gives 2, the resources stay while tab 3 is current.
    if (!this.isFinishing() && (getParent()) instanceof TabScreen) {
      TabScreen parent = (TabScreen) getParent();
      if (parent.getTabHost().getCurrentTab() != globalState.getTabMap().get(tabId) + 1) {
        ResourceController.recycleSlideItemsByTabId(globalState, tabId);
      }
    }
    super.onPause();
  }

  /**
   * Used for non-product tabs: one storiesrow per item, with row views cached in a ViewHolder on
   * reused rows.
   */
  private class EfficientAdapter extends ArrayAdapter<SlideItem> {

    private List<SlideItem> items;

    private LayoutInflater layoutInflater;

    private GlobalState globalState;

    // constructor
    public EfficientAdapter(Context context, int textViewResourceId, List<SlideItem> items) {
      super(context, textViewResourceId, items);
      this.items = items;
      // CACHE FOR BETTER PERFORMANCE
      this.layoutInflater = LayoutInflater.from(context);
      this.globalState = ((GlobalState) getApplication());
    }

    /**
     * LOAD THE LISTVIEW ITEM FROM XML WITH ITEMS THEN ARRANGE THOSE ITEMS BY
     * INDEX
     *
     * @return CONVERTVIEW WHICH IS OUR ITEM AS NEEDED
     */

    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        // LOAD THE LAYOUT
        convertView = layoutInflater.inflate(R.layout.storiesrow, null);

        // CACHE THE ROW VIEWS IN A HOLDER
        holder = new ViewHolder();
        holder.text = (TextView) convertView.findViewById(R.id.landingtextrow);
        holder.icon = (ImageView) convertView.findViewById(R.id.landingimage);
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
        convertView.setTag(holder);
      } else {
        // GET THE HOLDER BACK
        holder = (ViewHolder) convertView.getTag();
      }

      // Text and image are set on every call, because a reused row still holds the previous item's
      // values.
      holder.text.setText(items.get(position).getLargeText());
      holder.icon.setImageBitmap(items.get(position).getImage());

      // Even positions get the shaded background, odd ones none, also in a recycled row.
      if (position == 0 || position % 2 == 0) {
        convertView.setBackgroundColor(0x40000000);
      } else {
        convertView.setBackgroundColor(0x00000000);
      }

      // The bar is shown only when GlobalState says the item, by its ctr as a string, is
      // downloading and a progress count is stored for it. The visible bar is then stored again
      // under the ctr, so progress goes to the row now on screen. Otherwise the bar is hidden, so
      // a reused row does not show another item's progress.
      if (globalState.isCurrentlyDownloadingSlideItem(String.valueOf(items.get(position).getCtr())) && globalState.getProgressCountBySlideItemId().containsKey(items.get(position).getCtr())) {
        int oldProgress = globalState.getProgressCountBySlideItemId().get(items.get(position).getCtr());
        holder.progressBar.setProgress(oldProgress);
        holder.progressBar.setVisibility(View.VISIBLE);
        globalState.getProgressBarBySlideItemId().put(items.get(position).getCtr(), holder.progressBar);
      } else {
        holder.progressBar.setVisibility(View.GONE);
      }
      return convertView;
    }

    public List<SlideItem> getItems() {
      return items;
    }

    class ViewHolder {
      TextView text;
      ImageView icon;
      ProgressBar progressBar;
    }
  }

  /**
   * Flattens the sections into one list in which each section is a header row followed by its
   * items. With sections of 2 and 3 items, position 0 is header A, 1–2 are A's items, 3 is header
   * B and 4–6 are B's items, giving 7 rows.
   */
  private class SeparatedListAdapter extends BaseAdapter {

    public static final int TYPE_SECTION_HEADER = 0;

    /**
     * Maps each title to its adapter in insertion order; the titles are added to headers in the
     * same order, so a section's index in the walk matches its header index.
     */
    private Map<String, Adapter> sections;

    private ArrayAdapter<String> headers;

    private LayoutInflater layoutInflater;

    private GlobalState globalState;

    public SeparatedListAdapter(Context context) {
      sections = new LinkedHashMap<String, Adapter>();
      headers = new ArrayAdapter<String>(context, R.layout.list_header);
      this.layoutInflater = LayoutInflater.from(context);
      this.globalState = ((GlobalState) getApplication());
    }

    /**
     * The order of the calls is the display order, and each section takes up the adapter's count
     * plus one header row.
     */
    public void addSection(String section, Adapter adapter) {
      headers.add(section);
      sections.put(section, adapter);
    }

    /**
     * Type 0 is the header, and each section gets its own range of types after it; two adapters
     * with one type each give a total of 3.
     */
    public int getViewTypeCount() {
      int total = 1;
      Iterator<Adapter> iterator = sections.values().iterator();
      while (iterator.hasNext()) {
        Adapter adapter = iterator.next();
        total += adapter.getViewTypeCount();
      }
      return total;
    }

    /**
     * The loop walks the sections, subtracting header plus items. With sections of 2 and 3 items,
     * position 4 skips the first section (size 3) and becomes 1 with type 2, then falls in the
     * second section and returns 2 plus the type of its item 0. Positions past the end give -1.
     */
    public int getItemViewType(int position) {
      int type = 1;
      for (String section : sections.keySet()) {
        Adapter adapter = sections.get(section);
        int size = adapter.getCount() + 1;
        if (position == 0) {
          return (TYPE_SECTION_HEADER);
        }
        if (position < size) {
          return (type + adapter.getItemViewType(position - 1));
        }
        position -= size;
        type += adapter.getViewTypeCount();
      }
      return (-1);
    }

    public boolean areAllItemsSelectable() {
      return (false);
    }

    @Override
    public boolean isEnabled(int position) {
      // Header rows report type 0 and are disabled, so only item rows act as tappable entries.
      return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    /**
     * Uses the same position walk as getItem. A header is drawn by the headers adapter at index
     * sectionnum; an item row is inflated from productrow or reused through its ViewHolder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      ViewHolder holder;
      int sectionnum = 0;
      View view = null;
      for (String section : sections.keySet()) {
        Adapter adapter = sections.get(section);
        int size = adapter.getCount() + 1;

        if (position == 0) {
          view = headers.getView(sectionnum, convertView, parent);
          break;
        }

        if (position < size) {
          if (convertView == null) {
            // LOAD THE LAYOUT
            convertView = layoutInflater.inflate(R.layout.productrow, null);

            // CACHE THE ROW VIEWS IN A HOLDER
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.landingtextrow);
            holder.icon = (ImageView) convertView.findViewById(R.id.landingimage);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
            convertView.setTag(holder);
          } else {
            // GET THE HOLDER BACK
            holder = (ViewHolder) convertView.getTag();
          }

          SlideItem cursor = (SlideItem) adapter.getItem(position - 1);
          holder.text.setText(cursor.getLargeText());
          holder.icon.setImageBitmap(cursor.getImage());

          // SET RGB BASED ON THE ROW POSITION
          if (position % 2 == 0) {
            convertView.setBackgroundColor(0x40000000);
          } else {
            convertView.setBackgroundColor(0x00000000);
          }

          // Follows the same rule as EfficientAdapter: the bar is shown and stored again only
          // while the item is downloading and a progress count is stored for it.
          if (((GlobalState) getApplication()).isCurrentlyDownloadingSlideItem(String.valueOf(cursor.getCtr())) && globalState.getProgressCountBySlideItemId().containsKey(cursor.getCtr())) {
            int oldProgress = globalState.getProgressCountBySlideItemId().get(cursor.getCtr());
            holder.progressBar.setProgress(oldProgress);
            holder.progressBar.setVisibility(View.VISIBLE);
            globalState.getProgressBarBySlideItemId().put(cursor.getCtr(), holder.progressBar);
          } else {
            holder.progressBar.setVisibility(View.GONE);
          }

          view = convertView;
          break;
        }
        position -= size;
        sectionnum++;
      }
      return view;
    }

    public ArrayAdapter<String> getItems() {
      return headers;
    }

    @Override
    public int getCount() {
      // Each section counts its items plus one header row.
      int total = 0;
      Iterator<Adapter> iterator = sections.values().iterator();
      while (iterator.hasNext()) {
        Adapter adapter = iterator.next();
        total += adapter.getCount() + 1;
      }
      return total;
    }

    /**
     * Returns the section title for a header position, the SlideItem for an item row, and null
     * past the end.
     */
    @Override
    public Object getItem(int position) {

      for (String section : sections.keySet()) {
        Adapter adapter = sections.get(section);
        int size = adapter.getCount() + 1;

        if (position == 0) {
          return section;
        }

        if (position < size) {
          return adapter.getItem(position - 1);
        }
        position -= size;
      }
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    class ViewHolder {
      TextView text;
      ImageView icon;
      ProgressBar progressBar;
    }
  }

  /**
   * A long press offers deletion only for a non-product item that is not downloading and whose
   * file exists on external storage, and it returns true only when that dialog is shown.
   */
  class LongSelectListener implements AdapterView.OnItemLongClickListener {

    public LongSelectListener() {
      super();
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      boolean eventHandled = false;
      ListView listViewObject = (ListView) parent;
      ListAdapter listAdapter = listViewObject.getAdapter();
      final SlideItem slideItem;
      // The exact class is compared: plain tabs read the item straight from EfficientAdapter's
      // list, while sectioned tabs go through getItem, which maps the flat position past the
      // headers.
      if (listAdapter.getClass() == EfficientAdapter.class) {
        slideItem = ((EfficientAdapter) listAdapter).getItems().get(position);
      } else {
        slideItem = (SlideItem) listAdapter.getItem(position);
      }
      final GlobalState globalState = ((GlobalState) getApplication());
      if (!globalState.isCurrentlyDownloadingSlideItem(String.valueOf(slideItem.getCtr()))) {
        if (!slideItem.getMediaType().equalsIgnoreCase("Product")) {
          if (ReadFileSDCard.existFile(slideItem.getSDCardMediaPath())) {
            ListViewScreen.this.showDeleteMessage(slideItem);
            eventHandled = true;
          }
        }
      }
      return eventHandled;
    }
  }

  class FocusSelectListener implements AdapterView.OnItemClickListener {

    public FocusSelectListener() {
      super();
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Decides between opening the item, offering a download, or explaining why neither is
     * possible.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      ListView listViewObject = (ListView) parent;
      ListAdapter listAdapter = listViewObject.getAdapter();
      final SlideItem slideItem;
      if (listAdapter.getClass() == EfficientAdapter.class) {
        slideItem = ((EfficientAdapter) listAdapter).getItems().get(position);
      } else {
        slideItem = (SlideItem) listAdapter.getItem(position);
      }

      final GlobalState globalState = ((GlobalState) getApplication());
      if (!globalState.isCurrentlyDownloadingSlideItem(String.valueOf(slideItem.getCtr()))) {
        // Product items open straight away, with no file or up-to-date check.
        if (slideItem.getMediaType().equalsIgnoreCase("Product")) {
          try {
            SlideItemViewer.showSlideItem(slideItem, (GlobalState) getApplication(), ListViewScreen.this);
          } catch (IOException e) {
            showDialog(getResources().getString(R.string.error_occurred));
            return;
          }
        } else {
          // The up-to-date flag is read from a fresh DAO record, not from the in-memory item, and
          // must equal 1 alongside an existing file.
          if (ReadFileSDCard.existFile(slideItem.getSDCardMediaPath()) && SlideItemDAO.getSlideItemByID(slideItem.getCtr()).getMediaUpToDate() == 1) {
            try {
              SlideItemViewer.showSlideItem(slideItem, (GlobalState) getApplication(), ListViewScreen.this);
            } catch (IOException e) {
              showDialog(getResources().getString(R.string.error_occurred));
              return;
            }
          } else {
            // A missing or stale file is marked not up to date and persisted before any download
            // is offered.
            slideItem.setMediaUpToDate(new Integer(0));
            SlideItemDAO.updateSlideItem(slideItem);
            // A download is possible only with a non-empty media URL and a network connection;
            // otherwise a message chosen by media type explains why.
            if (slideItem.getMediaURL() != null && !slideItem.getMediaURL().equalsIgnoreCase("")) {
              if (CheckConnection.isConnected(ListViewScreen.this)) {
                // The tapped row's own progress bar is passed on, so the download can report
                // progress in that row.
                showDownloadConfirmationMessage(slideItem, (ProgressBar) view.findViewById(R.id.progressBar1));
              } else {
                if (slideItem.getMediaType().equalsIgnoreCase("video")) {
                  showDialog(getResources()
                      .getString(R.string.offline_video));
                } else if (slideItem.getMediaType().equalsIgnoreCase("pdf")) {
                  showDialog(getResources()
                      .getString(R.string.offline_PDF));
                } else {
                  showDialog(getResources()
                      .getString(R.string.offline_presentation));
                }
              }
            } else {
              showDialog(getResources()
                  .getString(R.string.no_media));
            }
          }
        }
      } else {
        // While a download is running, a tap shows a "downloading" message chosen by media type
        // and opens nothing.
        if (slideItem.getMediaType().equalsIgnoreCase("video")) {
          showDialog(getResources()
              .getString(R.string.downloading_video));
        } else if (slideItem.getMediaType().equalsIgnoreCase("pdf")) {
          showDialog(getResources()
              .getString(R.string.downloading_PDF));
        } else {
          showDialog(getResources()
              .getString(R.string.downloading_presentation));
        }
      }
    }
  }

  public boolean isTopScreen() {
    return activeScreen;
  }

  /**
   * Returns the tab this screen shows, the same key used in GlobalState.
   */
  public int getId() {
    return tabId;
  }
}

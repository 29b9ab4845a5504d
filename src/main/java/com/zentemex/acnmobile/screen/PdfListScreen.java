/*
 * Lists the documents in a folder named by the launching intent and opens the chosen one in the
 * PDF viewer. onCreate reads every numbered .txt file in that folder into a PdfDocument, sorts the
 * list with PdfComparator and hands it to the list view through a row-recycling adapter. The
 * folder path is kept in a field that the click listener later uses, together with the tapped
 * item's id, to find the matching .PDF or .pdf file. The header text comes from the "headerTitle"
 * extra.
 */
package com.zentemex.acnmobile.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentemex.acnmobile.R;
import com.zentemex.acnmobile.common.entity.PdfDocument;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.common.util.LanguageUtilities;
import com.zentemex.acnmobile.common.util.PdfComparator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.vudroid.pdfdroid.PdfViewerActivity;

public class PdfListScreen extends Activity  {
	
	private String headerTitle;
	/**
	 * Taken from the "path" extra; both the metadata scan and the click listener build file paths
	 * by appending "/" and a file name to it.
	 */
	private String sdCardPath;
	private GlobalState globalState;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* Extract values from previous activity */
		headerTitle = getIntent().getStringExtra("headerTitle");
		sdCardPath = getIntent().getStringExtra("path");
		
		globalState = (GlobalState)getApplication();
		LanguageUtilities.setLanguageByTag(this.getApplicationContext(), globalState);

		setContentView(R.layout.pdflistscreen);

		TextView tv = (TextView)this.findViewById(R.id.TextViewTop);
		tv.setText(headerTitle);
		
		ArrayList<PdfDocument> pdfList = new ArrayList<PdfDocument>();
		File folderPDF = new File(sdCardPath);
		// A missing path, or one that names a plain file, leaves the list empty, so the screen
		// shows only the header.
		if (folderPDF.exists() && folderPDF.isDirectory()){
			// Only accept "<number>.txt" files; each describes the PDF with the same number
			FilenameFilter fileNameFilter = new FilenameFilter(){

				@Override
				public boolean accept(File dir, String filename) {
					boolean isNumber = false;
					if (filename.endsWith(".txt")){
						// Everything before the last dot must parse as an int: "12.txt" and
						// "-3.txt" pass, while "a.txt", "1.2.txt" and ".txt" (empty prefix) are
						// rejected.
						String numberStr = filename.substring(0, filename.lastIndexOf('.'));
						try {
							Integer.parseInt(numberStr);
							isNumber = true;
						} catch (NumberFormatException ex){}
					}
					return isNumber;
				}
			};
			String[] fileList = folderPDF.list(fileNameFilter);
			
			for (int index = 0; index < fileList.length; index++) {
				PdfDocument pdfDoc = new PdfDocument();
				// Empty defaults mean a file that cannot be opened or read still produces a row,
				// just with blank text.
				pdfDoc.setTitle("");
				pdfDoc.setDescription("");
				File fileTextFile = new File(sdCardPath + "/" + fileList[index]);
				try {
					BufferedReader br = new BufferedReader(new FileReader(fileTextFile));
					String line;
					int lineCount = 0;
					try {
						// First line is the title, the remaining lines form the description
						while ( (line = br.readLine()) != null) {
							if (lineCount == 0){
								pdfDoc.setTitle(line);
							} else {
								// Lines are joined with no separator, so description lines "Part"
								// and "One" give "PartOne".
								pdfDoc.setDescription(pdfDoc.getDescription() + line);
							}
							lineCount++;
						}
					} finally {
						br.close();
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
				// The id is the file name minus ".txt", for example "12.txt" gives "12"; the click
				// listener turns it back into "12.PDF" or "12.pdf".
				pdfDoc.setId(fileList[index].substring(0, fileList[index].length() - ".txt".length()));
				pdfList.add(pdfDoc);
				
			}
		}

		// Sorting happens after every file is read, so row positions follow the comparator's order
		// rather than the order the directory listing returned.
		Collections.sort(pdfList, new PdfComparator());
		
		ListView listView = (ListView) this.findViewById(R.id.landinglist);

		EfficientAdapter listAdapter = 
			new EfficientAdapter(this,	R.layout.pdfrow, pdfList);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new FocusSelectListener(listView));	
	}
	@Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		
		// The language tag from the shared application state is applied again on every resume, not
		// only at creation.
		LanguageUtilities.setLanguageByTag(this.getApplicationContext(), globalState);
		super.onResume();
	}	

	class FocusSelectListener implements AdapterView.OnItemClickListener{
		public FocusSelectListener(ListView listViewFocus){
		}
		
    	private static final String TAG = "PdfListScreen";
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The parent's adapter is the EfficientAdapter set in onCreate, so getItem yields the
			// PdfDocument shown at that position.
			EfficientAdapter listViewAdapter = (EfficientAdapter)parent.getAdapter();
	    	
			// Try the upper-case extension first, then fall back to lower-case
			String path = sdCardPath + "/" + listViewAdapter.getItem(position).getId() + ".PDF";
			File file = new File(path);
			if (!file.exists()) {
				path = sdCardPath + "/" + listViewAdapter.getItem(position).getId() + ".pdf";
				file = new File(path);				
			}
			// If neither spelling exists, the tap does nothing.
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setClass(PdfListScreen.this, PdfViewerActivity.class);
				startActivity(intent);
				// Called right after startActivity so the zoom animations replace the default
				// transition into the viewer.
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {}
	}
	
    /**
     * Holds the sorted list passed in and fills each row's title and description from it, reusing
     * recycled row views.
     */
    private static class EfficientAdapter extends ArrayAdapter<PdfDocument>{
    	private ArrayList<PdfDocument> items;
        private LayoutInflater layoutInflater;

        public EfficientAdapter(Context context, int textViewResourceId, 
        		ArrayList<PdfDocument> items) {
        	super(context, textViewResourceId, items);
            this.items = items;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no view to recycle; its two TextViews are
            // looked up once and cached in a ViewHolder tag, so later reuse skips findViewById.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.pdfrow, null);

                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.textViewTitle);
                holder.description = (TextView) convertView.findViewById(R.id.textViewDesc);                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(items.get(position).getTitle());
            holder.description.setText(items.get(position).getDescription());
            // Even rows are tinted, odd ones not, also in a recycled view.
            if ((position % 2) == 0){
				// The colour is ARGB: 0x40 alpha over black gives a faint dark shade, while
				// 0x00000000 is fully transparent. Both branches set a colour, so a recycled view
				// never keeps the tint of its previous row.
				convertView.setBackgroundColor(0x40000000);
            } else {
				convertView.setBackgroundColor(0x00000000);
            }
            return convertView;
        }

        static class ViewHolder {
        	TextView title;
        	TextView description;        	
        }
    }
}

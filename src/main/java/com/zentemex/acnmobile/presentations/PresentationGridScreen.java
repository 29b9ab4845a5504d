/*
 * Shows the slide images of one folder in a grid, each decoded through BitmapScaler at the
 * slide_max_size dimension when its cell is drawn. The sorted file array built in onCreate is the
 * adapter's only data, so it has to be set before setAdapter.
 */
package com.zentemex.acnmobile.presentations;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zentemex.acnmobile.R;
import com.zentemex.acnmobile.common.util.BitmapScaler;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * Shows the slides of the presentation folder given in the "path" extra, the .jpg and .png files
 * in name order.
 */
public class PresentationGridScreen extends Activity {

	private File[] slides;

	private int slideSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_layout);
		slides = new File(getIntent().getStringExtra("path")).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// The match is case-sensitive, so SLIDE.JPG or .jpeg files are left out.
				return filename.endsWith(".jpg") || filename.endsWith(".png");
			}
		});
		// listFiles gives null when the path is not a readable folder; the empty array then gives
		// an empty grid instead of a crash in getCount.
		if (slides == null) {
			slides = new File[0];
		}
		// Files compare by path name, so slide10.jpg comes before slide2.jpg.
		Arrays.sort(slides);
		slideSize = (int) getResources().getDimension(R.dimen.slide_max_size);
		GridView gridView = (GridView) findViewById(R.id.gridViewPresentations);
		gridView.setAdapter(new SlideAdapter());
	}

	private class SlideAdapter extends BaseAdapter {

		public int getCount() {
			return slides.length;
		}

		public Object getItem(int position) {
			return slides[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused, and its old image is replaced below.
			ImageView imageView = convertView == null ? new ImageView(PresentationGridScreen.this)
					: (ImageView) convertView;
			imageView.setAdjustViewBounds(true);
			// Each call decodes the file anew; a file that can't be decoded gives null and leaves
			// the cell empty.
			imageView.setImageBitmap(new BitmapScaler(slides[position], slideSize).getScaled());
			return imageView;
		}
	}
}

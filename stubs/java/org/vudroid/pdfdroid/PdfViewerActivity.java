/*
 * Stand-in for the VuDroid PDF viewer, a renderer that is not rebuilt here: it shows the name of
 * the file in its intent's data Uri.
 */
package org.vudroid.pdfdroid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PdfViewerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView fileName = new TextView(this);
		fileName.setText(getIntent().getData().getLastPathSegment());
		setContentView(fileName);
	}
}

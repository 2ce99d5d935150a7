// Stand-in for MuPDF's viewer activity: opens the file named by the Intent's data Uri and shows its name.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		File file = uri == null || uri.getPath() == null ? null : new File(uri.getPath());
		TextView view = new TextView(this);
		if (file != null && file.isFile()) {
			view.setText(file.getName());
			setTitle(file.getName());
		} else {
			view.setText("Cannot open " + uri);
		}
		setContentView(view);
	}
}

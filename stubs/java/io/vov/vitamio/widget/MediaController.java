// Stand-in for Vitamio's media controller: a bar showing the name of the file being played.
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MediaController extends FrameLayout {
	private final TextView fileName;

	public MediaController(Context context) {
		super(context);
		fileName = new TextView(context);
		addView(fileName);
	}

	/**
	 * Only a name label; Vitamio's controller also has play and seek controls.
	 */
	public void setFileName(String name) {
		fileName.setText(name);
	}
}

// Stand-in for the Baidu player's media controller: a bar with previous and next buttons.
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

public class BMediaController extends LinearLayout {
	private final Button pre, next;

	public BMediaController(Context context) {
		super(context);
		pre = new Button(context);
		pre.setText("<<");
		next = new Button(context);
		next.setText(">>");
		addView(pre);
		addView(next);
	}

	public void setPreNextListener(OnClickListener preListener, OnClickListener nextListener) {
		pre.setOnClickListener(preListener);
		next.setOnClickListener(nextListener);
	}
}

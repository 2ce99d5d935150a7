/*
 * Builds a small popup that shows a centred white label on a dark, partly transparent background.
 * The popup sizes itself to the label, takes focus, and closes on a touch outside it.
 */
package cn.com.calvonix.mlearn.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.cyberplayer.subtitle.SubtitleManager;

/**
 * Subtitle settings panel of the Baidu player. The player's SubtitleManager offers no settings
 * here, so the panel only names itself; a tap outside closes it.
 */
public class SubtitleSettingPopupWindow extends PopupWindow {

	public SubtitleSettingPopupWindow(Context context, SubtitleManager subtitleManager) {
		super(context);
		TextView content = new TextView(context);
		content.setText("字幕设置");
		content.setTextColor(Color.WHITE);
		content.setGravity(Gravity.CENTER);
		// Padding is in raw pixels, not dp.
		content.setPadding(40, 30, 40, 30);
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// ARGB 0xCC000000 is black at alpha 204 of 255.
		setBackgroundDrawable(new ColorDrawable(0xCC000000));
		setOutsideTouchable(true);
		// Focusable lets the popup take key events, such as Back, while it is open.
		setFocusable(true);
	}
}

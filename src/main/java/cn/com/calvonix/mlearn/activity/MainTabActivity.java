/*
 * Runs the app's main screen as a TabHost with four tabs, each backed by an Intent, and switches
 * between them with a RadioGroup bar rather than the tab widget's own indicators. onCreate binds
 * the radio buttons, builds the intents and then registers the tabs, in that order. The string
 * tags tie each radio branch to its tab. On every check change the chosen button gets its filled
 * icon and highlight colour, and the others go back to outline icons and the title colour.
 * refreshTabTitles can rename buttons from a JSON object keyed by function code.
 */
package cn.com.calvonix.mlearn.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.receiver.NotificationManager;

import org.json.JSONObject;

public class MainTabActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {

	private Intent mIndexIntent;
	private Intent mTestIntent;
	private Intent mChartIntent;
	private Intent mSettingIntent;
	/**
	 * Assigned in setupIntent; buildTabSpec reads it, so no spec can be built before setupIntent
	 * runs.
	 */
	private TabHost mTabHost;

	private RadioGroup mainTab;
	private RadioButton indexRadio;
	private RadioButton testRadio;
	private RadioButton charRadio;
	private RadioButton myRadio;

	/**
	 * Each tag must be the same string in addTab and setCurrentTabByTag, or the tab switch finds
	 * no tab.
	 */
	private static final String TAB_TAG_INDEX = "tab_tag_index";
	private static final String TAB_TAG_TEST = "tab_tag_test";
	private static final String TAB_TAG_CHART = "tab_tag_char";
	private static final String TAB_TAG_MY = "tab_tag_my";
	private static final String TAB_TAG_COURSES = "tab_tag_home";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_layout);

		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		mainTab.setOnCheckedChangeListener(this);

		indexRadio = (RadioButton) findViewById(R.id.index_radio_button);
		 testRadio = (RadioButton) findViewById(R.id.test_radio_button);
		 myRadio = (RadioButton) findViewById(R.id.setting_radio_button);

		// prepareIntent must come first because setupIntent passes these intent fields as tab
		// content.
		prepareIntent();
		setupIntent();
		
		NotificationManager.regJPushAlias(this, true);
	}

	private void prepareIntent() {
		mIndexIntent = new Intent(this, IndexActivity.class);
		mChartIntent = new Intent(this, ChartActivity.class);
		mSettingIntent = new Intent(this, MyAccountActivity.class);
		mTestIntent = new Intent(this, TestActivity.class);
	}

	private void setupIntent() {
		// TabActivity supplies the host from the content layout, which is why setContentView must
		// run earlier.
		mTabHost = getTabHost();
		// Tabs get indexes in the order they are added, so the index tab at position 0 is the one
		// shown first.
		mTabHost.addTab(buildTabSpec(TAB_TAG_INDEX,
				R.string.indexTitle,
				R.drawable.m_index_outline, mIndexIntent));
		
		mTabHost.addTab(buildTabSpec(TAB_TAG_CHART,
				R.string.chartTitle,
				R.drawable.m_chat, mChartIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_TEST,
				R.string.testTitle,
				R.drawable.m_test, mTestIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_MY,
				R.string.myTitle,
				R.drawable.m_setting, mSettingIntent));
	}

	/**
	 * The label comes from a string resource and the icon from a drawable. The content intent's
	 * activity is shown inside the tab when the tab is selected.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// All eight drawables are reloaded on each change because every branch needs the filled
		// icon for the chosen button and the outline icons for the rest.
		Drawable indexD = getResources().getDrawable(
				R.drawable.m_index);
		Drawable index_outlineD = getResources().getDrawable(
				R.drawable.m_index_outline);
		Drawable charD = getResources().getDrawable(R.drawable.m_chat);
		Drawable  char_outlineD = getResources().getDrawable(
				R.drawable.m_chat_outline);
		Drawable testD = getResources().getDrawable(R.drawable.m_test);
		Drawable  test_outlineD = getResources().getDrawable(
				R.drawable.m_test_outline);
		Drawable myD = getResources().getDrawable(R.drawable.m_setting);
		Drawable  my_outlineD = getResources().getDrawable(
				R.drawable.m_setting_outline);
		
		// Example: checking test_radio_button sets testD and the click colour on the test button,
		// gives the index and my buttons outline icons and the header colour, then shows
		// TAB_TAG_TEST. An id that matches none of the three branches changes nothing.
		if (checkedId == R.id.index_radio_button) {
			indexRadio.setCompoundDrawablesWithIntrinsicBounds(null, indexD,
					null, null);
			indexRadio.setTextColor(getResources().getColor(R.color.clickText_color));
			testRadio.setCompoundDrawablesWithIntrinsicBounds(null,
			 test_outlineD, null, null);
			 testRadio.setTextColor(getResources().getColor(R.color.header_title_color));
			myRadio.setCompoundDrawablesWithIntrinsicBounds(null,
			 my_outlineD, null, null);
			 myRadio.setTextColor(getResources().getColor(R.color.header_title_color));
			 mTabHost.setCurrentTabByTag(TAB_TAG_INDEX);
			 
		} else if (checkedId == R.id.test_radio_button) {
			testRadio.setCompoundDrawablesWithIntrinsicBounds(null, testD,
					null, null);
			testRadio.setTextColor(getResources().getColor(R.color.clickText_color));
			indexRadio.setCompoundDrawablesWithIntrinsicBounds(null, index_outlineD, null, null);
			indexRadio.setTextColor(getResources().getColor(R.color.header_title_color));
			myRadio.setCompoundDrawablesWithIntrinsicBounds(null,
					my_outlineD, null, null);
			 myRadio.setTextColor(getResources().getColor(R.color.header_title_color));
			 
			mTabHost.setCurrentTabByTag(TAB_TAG_TEST);
		} 
		else if (checkedId == R.id.setting_radio_button) {
			myRadio.setCompoundDrawablesWithIntrinsicBounds(null, myD, null,
					null);
			myRadio.setTextColor(getResources().getColor(R.color.clickText_color));
			indexRadio.setCompoundDrawablesWithIntrinsicBounds(null, index_outlineD, null, null);
			indexRadio.setTextColor(getResources().getColor(R.color.header_title_color));
			testRadio.setCompoundDrawablesWithIntrinsicBounds(null,
					 test_outlineD, null, null);
			 testRadio.setTextColor(getResources().getColor(R.color.header_title_color));
			 
			mTabHost.setCurrentTabByTag(TAB_TAG_MY);
		}
	}

	/**
	 * Returns the fixed code "00" for this screen.
	 */
	protected String getFunctionCode() {
		return "00";
	}

	/**
	 * The argument must be non-null. Under each of the keys "01", "02" and "05", a JSON object
	 * renames its button from func_name, and the current text is the fallback if func_name is
	 * missing. A missing or non-object value leaves that button as it is. Example:
	 * {"02":{"func_name":"Quiz"}} renames only the test button.
	 */
	public void refreshTabTitles(JSONObject functionsJSON) {
		if (functionsJSON.optJSONObject("01") != null) {
			String indexTitle = functionsJSON.optJSONObject("01").optString("func_name", indexRadio.getText().toString());
			indexRadio.setText(indexTitle);
		}

		if (functionsJSON.optJSONObject("02") != null) {
			String testTitle = functionsJSON.optJSONObject("02").optString("func_name", testRadio.getText().toString());
			testRadio.setText(testTitle);
		}

		if (functionsJSON.optJSONObject("05") != null) {
			String myTitle = functionsJSON.optJSONObject("05").optString("func_name", myRadio.getText().toString());
			myRadio.setText(myTitle);
		}
	}
}

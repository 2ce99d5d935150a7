/*
 * Lets the user edit the server host kept in the "setting" preferences, and keeps a history of
 * hosts saved before. initWidget fills the field from the saved "host" value, or from the default
 * host resource, and fills the list with the default host followed by the saved history. Saving
 * can start from the button, the keyboard action or a list tap, and each goes through saveSetting.
 * saveSetting writes host, protocol_host and the history together, then returns to LoginActivity.
 */
package cn.com.calvonix.mlearn.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class SettingActivity extends KJActivity {
	private KJDB kjdb;
	/**
	 * Holds the rows shown in the history list. getListData fills it, and the item click handler
	 * reads it by position, so both index the same rows.
	 */
	private ArrayList<String> list = new ArrayList<String>();

	@BindView(click = true, id = R.id.btnBack)
	private Button sBtnBack;
	@BindView(click = true, id = R.id.btnSave)
	private Button sBtnSave;
	@BindView(id = R.id.hostText)
	private EditText sHostText;
	@BindView(id = R.id.settingHistory)
	private ListView sSettingHistoryListView;

	@Override
	public void setRootView() {
		setContentView(R.layout.setting_layout);

	}

	@Override
	public void initWidget() {
		super.initWidget();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		SharedPreferences settings = getSharedPreferences("setting",
				Activity.MODE_PRIVATE);
		String host;
		// An absent or empty saved host falls back to the default host resource.
		if (Util.isEmpty(settings.getString("host", null))) {
			host = getResources().getString(R.string.defult_host);
		} else {
			host = settings.getString("host", null);
		}
		sHostText.setText(host);

		sHostText.setHint("如："
				+ getResources().getString(R.string.defult_host));

		sHostText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only an action id of IME_ACTION_UNSPECIFIED triggers a save. Returning false
				// lets the editor still handle the action itself.
				if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					saveSetting();
				}
				return false;
			}
		});

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getBaseContext(), R.layout.setting_listview_item,
				getListData());

		sSettingHistoryListView.setAdapter(adapter);
		sSettingHistoryListView.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);

		if (v.getId() == R.id.btnBack) {
			skipActivity(this, LoginActivity.class);
		} else if (v.getId() == R.id.btnSave) {
			saveSetting();
		}

	}

	private List<String> getListData() {
		// The default host is row 0, ahead of the saved history. Rows are appended to the field
		// rather than to a new list.
		list.add(getResources().getString(R.string.defult_host));

		SharedPreferences settings = getSharedPreferences("setting",
				Activity.MODE_PRIVATE);
		String save_Str = settings.getString("setting_history", "");

		// History is one string joined with "~,~", newest first. For example, "b~,~a~,~" splits to
		// [b, a] because split drops trailing empty strings. An empty history splits to one empty
		// string, which becomes a blank row.
		String[] hisArrays = save_Str.split("~,~");
		for (int i = 0; i < hisArrays.length; i++) {
			list.add(hisArrays[i]);
		}

		return list;
	}

	private class ItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String itemString = list.get(position);
			String nowTvString = sHostText.getText().toString();
			KJLoger.log("OnItemClickListener:", list.get(position));

			// Tapping a blank row, or the host already in the field (ignoring case), does nothing.
			// Any other row is saved at once, which also leaves this screen.
			if (!Util.isEmpty(itemString)
					&& !nowTvString.equalsIgnoreCase(itemString)) {
				sHostText.setText(itemString);
				saveSetting();
			}
		}
	}

	private void saveSetting() {
		String host = sHostText.getText().toString();

		// An empty field saves nothing and shows the host_none toast instead.
		if (!Util.isEmpty(host)) {
			SharedPreferences settings = getSharedPreferences("setting",Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("host", host);
			// A host without an "http" prefix, case-insensitive, gives protocol_host as default
			// protocol + host; a host typed with a scheme is stored as protocol_host itself.
			if (!host.toLowerCase().startsWith("http".toLowerCase())) {
				editor.putString("protocol_host", getResources().getString(R.string.defult_protocol) + host);
			} else {
				editor.putString("protocol_host", host);
			}

			String save_Str = settings.getString("setting_history", "");
			String defaultHost = getResources().getString(R.string.defult_host);

			KJLoger.log("setting_history:", save_Str);
			String[] hisArrays = save_Str.split("~,~");

			// The host joins the history only if no entry equals it exactly (case-sensitive) and
			// it is not the default host (ignoring case), which already heads the list.
			boolean needSave = true;
			for (int i = 0; i < hisArrays.length; i++) {
				if ( hisArrays[i].equals(host) ) {
					needSave = false;
					break;
				}
			}
			if ( !needSave || defaultHost.equalsIgnoreCase(host) ) {
				needSave = false;
			}
			
			if ( needSave ) {
				// Prepends the new host with its separator, so with history "a~,~", saving "b"
				// stores "b~,~a~,~".
				StringBuilder sb = new StringBuilder(host+ "~,~");
				sb.append(save_Str);
				editor.putString("setting_history", sb.toString());
			}
			// commit writes synchronously, so the new values are stored before this screen is
			// left.
			editor.commit();

			skipActivity(SettingActivity.this, LoginActivity.class);

		} else {
			Toast
					.makeText(getApplicationContext(), R.string.host_none,
							Toast.LENGTH_SHORT).show();
		}
	}

}

/*
 * A course-tab page showing one string. The latest parsed description is cached in a field, so
 * whichever of onActivityCreated and onDataAvailable runs first, the text view ends up with the
 * newest value. parseData turns null, empty or malformed JSON into null, which both callers treat
 * as nothing new.
 */
package cn.com.calvonix.mlearn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Shows the course's "description" from the course JSON, first from the "dataString" argument,
 * then from each onDataAvailable.
 */
public class Fragment_description extends CourseFragment {
	private TextView courseDescTextView;
	/**
	 * The latest description; it may arrive before the view exists.
	 */
	private String description;

	public Fragment_description() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root of fragment_description gets no layout params
		// from a container.
		return inflater.inflate(R.layout.fragment_description, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		courseDescTextView = (TextView) getView().findViewById(R.id.courseDescTextView);
		// The argument is read only when onDataAvailable has not supplied a value yet, so newer
		// data is not overwritten by the initial argument.
		if (description == null && getArguments() != null) {
			description = parseData(getArguments().getString("dataString"));
		}
		courseDescTextView.setText(description);
	}

	@Override
	public void onDataAvailable(String dataString) {
		// Empty or unreadable data keeps what is shown.
		String desc = parseData(dataString);
		if (desc == null) {
			return;
		}
		description = desc;
		if (courseDescTextView != null) {
			courseDescTextView.setText(description);
		}
	}

	private String parseData(String dataString) {
		if (Util.isEmpty(dataString)) {
			return null;
		}
		try {
			// optString gives "" when the key is missing, so valid JSON without a description
			// clears the shown text instead of keeping it.
			return new JSONObject(dataString).optString("description");
		} catch (JSONException e) {
			KJLoger.log("Fragment_description parseData:", e.toString());
			return null;
		}
	}
}

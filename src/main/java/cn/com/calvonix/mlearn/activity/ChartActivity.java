/*
 * A tab screen whose only own work is to inflate chart_layout when AbstractActivity asks for its
 * root view.
 */
package cn.com.calvonix.mlearn.activity;

import cn.com.calvonix.mlearn.R;

/**
 * Content of the chart tab in MainTabActivity; it shows the tab's title.
 */
public class ChartActivity extends AbstractActivity {

	@Override
	public void setRootView() {
		setContentView(R.layout.chart_layout);
	}
}

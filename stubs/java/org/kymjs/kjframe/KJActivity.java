// Stand-in for the kjframe library class, written for this project.
package org.kymjs.kjframe;

import java.lang.reflect.Field;

import org.kymjs.kjframe.ui.BindView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base activity: onCreate runs setRootView(), binds the @BindView fields, then initData() and
 * initWidget(). Clicks on views bound with click=true go to widgetClick(View).
 */
public abstract class KJActivity extends FragmentActivity implements View.OnClickListener {
	public Activity aty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty = this;
		setRootView();
		bindViews();
		initData();
		initWidget();
	}

	public abstract void setRootView();

	public void initData() {
	}

	public void initWidget() {
	}

	public void widgetClick(View v) {
	}

	@Override
	public void onClick(View v) {
		widgetClick(v);
	}

	public void showActivity(Activity aty, Class<?> cls) {
		aty.startActivity(new Intent(aty, cls));
	}

	public void showActivity(Activity aty, Intent it) {
		aty.startActivity(it);
	}

	/** Starts cls and finishes aty. */
	public void skipActivity(Activity aty, Class<?> cls) {
		showActivity(aty, cls);
		aty.finish();
	}

	private void bindViews() {
		for (Class<?> c = getClass(); c != KJActivity.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				BindView bind = f.getAnnotation(BindView.class);
				if (bind == null) {
					continue;
				}
				try {
					View view = findViewById(bind.id());
					if (view == null) {
						throw new IllegalStateException("no view for @BindView field " + f.getName());
					}
					f.setAccessible(true);
					f.set(this, view);
					if (bind.click()) {
						view.setOnClickListener(this);
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("cannot bind " + f.getName(), e);
				}
			}
		}
	}
}

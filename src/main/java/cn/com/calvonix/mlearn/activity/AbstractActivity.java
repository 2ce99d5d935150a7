/*
 * Base for the app's screens: it reports each resume and pause to OperatingLogger under a function
 * code, and it offers an overlay that marks a screen as having no data. The overlay works only
 * when a subclass overrides getRootNodeResourceId with a real view id. With the default of -1,
 * both toastNodata and clearNodataToast do nothing.
 */
package cn.com.calvonix.mlearn.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.utils.OperatingLogger;

import org.kymjs.kjframe.KJActivity;

/**
 * mlearn activity的父类
 *
 *
 */
public abstract class AbstractActivity extends KJActivity {
    /**
     * Created on the first toastNodata call and reused after that, so one activity instance adds
     * at most one message view.
     */
    private TextView txtMessage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        OperatingLogger.onResume(this, this.getFunctionCode());

    }

    @Override
    protected void onPause() {
        super.onPause();
        OperatingLogger.onPause(this, this.getFunctionCode());

    }

    /**
     * 获取当前Activity功能编码,默认为"00"
     *
     * @Title: getFunctionCode
     */
    protected String getFunctionCode() {
        // Subclasses override this to log under their own code instead of the shared default.
        return "00";
    }

    protected void toastNodata() {
        toastNodata(getResources().getString(R.string.nodata));

    }

    protected void toastNodata(String message) {
        int rootNodeResourceId = getRootNodeResourceId();
        if (rootNodeResourceId != -1) {
            View rootView = findViewById(rootNodeResourceId);
            // The root view gets the no-data image as its background, and the message is centred
            // over it.
            rootView.setBackgroundResource(R.drawable.nodata);
            if (txtMessage == null) {
                txtMessage = new TextView(this);
                txtMessage.setBackgroundResource(R.drawable.button_radius);
                txtMessage.setPadding(10, 10, 10, 10);
                txtMessage.setTextColor(getResources().getColor(R.color.black));
                txtMessage.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.setMargins(20, 10, 20, 10);
                // addContentView places the label over the existing content instead of replacing
                // it.
                this.addContentView(txtMessage, params);
            }
            txtMessage.setText(message);
            txtMessage.setVisibility(View.VISIBLE);
        }
    }

    protected void clearNodataToast() {
        int rootNodeResourceId = getRootNodeResourceId();
        if (rootNodeResourceId != -1) {
            View rootView = findViewById(rootNodeResourceId);
            if (rootView != null) {
                // Resets the background to plain white rather than to whatever the layout itself
                // defined.
                rootView.setBackgroundResource(R.color.white);
                if (txtMessage != null) {
                    txtMessage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 无数据提示所用根布局的资源id,-1表示不显示提示
     */
    protected int getRootNodeResourceId() {
        return -1;
    }
}

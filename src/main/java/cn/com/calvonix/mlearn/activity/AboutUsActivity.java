/*
 * Shows the about screen: initWidget fills the labels with local resource text, the app version
 * and the stored host, then posts a getAbout request whose reply overwrites the address, phone and
 * site labels. The connection values (ck, protocol_host, host) are read from the "setting"
 * preferences, so they must be stored there before this screen opens. Tapping the site label opens
 * its text in the system browser, tapping the version label opens the update URL, and the back
 * button closes the screen.
 */
package cn.com.calvonix.mlearn.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.utils.EscapeUnescapeHelper;
import cn.com.calvonix.mlearn.utils.Util;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 显示关于我们界面
 *
 */
public class AboutUsActivity extends AbstractActivity {
    /**
     * With click = true, taps on this label reach widgetClick, which opens its text as a URL.
     */
    @BindView(click = true, id = R.id.urlTv)
    private TextView auUrlTv;

    @BindView(id = R.id.addrTv)
    private TextView auAddrTv;
    @BindView(id = R.id.phoneTv)
    private TextView auPhoneTv;

    @BindView(id = R.id.hostTv)
    private TextView auHostTv;

    @BindView(click = true, id = R.id.versionTv)
    private TextView auVersionTv;

    @BindView(click = true, id = R.id.btnBack)
    private Button acBtnBack;

    @BindView(id = R.id.top_title)
    private TextView auTopTitle;

    private KJHttp kjh;
    /**
     * Holds the "data" object of the last successful getAbout reply and stays null until one
     * arrives.
     */
    private JSONObject aboutInfo = null;

    @Override
    public void setRootView() {
        setContentView(R.layout.about_us_layout);
    }

    @Override
    public void initWidget() {
        //version版本号
        String versionName = SystemTool.getAppVersionName(AboutUsActivity.this); //versionName
        String versionCode = SystemTool.getAppVersionCode(AboutUsActivity.this) + ""; //versionCode

        //取版本编码后5位
        if (versionCode.length() > 5) {
            // Keeps only the last five digits, so version code 1234567 is shown as "34567".
            versionCode = versionCode.substring(versionCode.length() - 5, versionCode.length());
        }

        auVersionTv.setText(versionName + " [build:" + versionCode + "]" + "(检查更新)");

        //host主机网络
        SharedPreferences settings = this.getSharedPreferences("setting", MODE_PRIVATE);
        auHostTv.setText(getResources().getString(R.string.hostTitle) + settings.getString("host", null));

        auAddrTv.setText(getResources().getString(R.string.address));
        auPhoneTv.setText(getResources().getString(R.string.phoneNumber));

        auUrlTv.setText(getResources().getString(R.string.ptUrl));

        //设置标题
        auTopTitle.setText(getResources().getString(R.string.aboutUsTitle));

        HttpConfig config = new HttpConfig();
        // Delayed caching is off here, unlike the two list screens, which turn it on.
        config.useDelayCache = false;
        kjh = new KJHttp(config);

        String ck = settings.getString("ck", null);
        String protocol_host = settings.getString("protocol_host", null);

        //http请求
        HttpParams params = new HttpParams();
        params.putHeaders("ck", ck);

        String svcString = getResources().getString(R.string.function_service);
        String function = "getAbout";
        params.putHeaders("svc", svcString);
        params.putHeaders("fn", function);

        // The same ck, svc and fn values travel both as request headers and as query parameters in
        // the URL.
        String postUrl = protocol_host + getResources().getString(R.string.service_url) +
                "?ck=" + ck + "&svc=" + svcString + "&fn=" + function;

        kjh.jsonPost(postUrl, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String resultStr) {

                if (Util.isEmpty(resultStr)) {
                    Toast.makeText(getApplicationContext(), R.string.server_callback_none, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject obj = EscapeUnescapeHelper.parseJSONObject(resultStr);

                        // A reply without a status reads as 0, so it is handled as a failure.
                        int status = obj.optInt("status", 0);//status: 0失败
                        if (status == 0) {

                            // getString throws if "msg" is absent, and the catch below then shows
                            // the generic no-response toast instead.
                            String msg = obj.getString("msg");
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        } else {

                            // The labels are overwritten only here, so on any failure they keep
                            // the resource text set earlier in initWidget.
                            aboutInfo = obj.getJSONObject("data");

                            //AU显示
                            auAddrTv.setText(getResources().getString(R.string.address) + aboutInfo.optString("address"));

                            auPhoneTv.setText(getResources().getString(R.string.phoneNumber) + aboutInfo.optString("tel"));

                            auUrlTv.setText(aboutInfo.optString("companysite"));
                        }

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), R.string.server_callback_none, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {

                // An error number of -1 is shown as a network error, and any other number is shown
                // raw with its message, such as "500:" followed by the text.
                if (errorNo == -1) {
                    Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), errorNo + ":" + strMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);

        if (v.getId() == R.id.btnBack) {
            finish();
        } else if (v.getId() == R.id.urlTv) {
            String urlTv = auUrlTv.getText().toString();
            // An empty label means no site is known, so the tap does nothing.
            if (urlTv.length() != 0) {

                // Lowercased only for the "http" check, so it also matches "HTTP".
                if (urlTv.toLowerCase().startsWith("http") == false) {
                    // Text without an http prefix, such as a bare host name, gets the default
                    // protocol resource put in front before it is opened.
                    String protocol = getResources().getString(R.string.defult_protocol);
                    urlTv = protocol + urlTv;
                }
                openUrlBySys(urlTv);
            }
        } else if (v.getId() == R.id.versionTv) {//检查更新
            String updateUrl = Util.getUpdateUrl();
            openUrlBySys(updateUrl);
        }
    }

    /**
     * 转向系统浏览器
     */
    public void openUrlBySys(String url) {
        // ACTION_VIEW lets the system pick the app that handles the URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}

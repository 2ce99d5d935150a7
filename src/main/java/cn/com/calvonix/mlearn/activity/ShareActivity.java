/*
 * Shows a three-cell share grid and, on a tap, shares the course passed in the launching intent
 * through WxShareHelper. initWidget builds the grid and creates the IWXAPI handle. It hands that
 * handle the intent so the SDK can call onReq and onResp on this activity. It then reads
 * protocol_host from preferences and course_id, title, description and the cover bytes from the
 * intent extras. The tap handler joins protocol_host, a service path resource and course_id into
 * the link sent with those fields.
 */
package cn.com.calvonix.mlearn.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.utils.WxShareHelper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class ShareActivity extends AbstractActivity implements IWXAPIEventHandler {

	private Bitmap imageCache;
	private WxShareHelper share;
	private String protocol_host;
	private String course_id;
	private String title;
	private String description;
	private IWXAPI api;
	@BindView(id = R.id.shareView)
	private GridView sShareView;
	@BindView(click = true, id = R.id.btnCancelShare)
	private Button sCancelShare;

	@Override
	public void setRootView() {
		setContentView(R.layout.share_layout);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		
		// Each map is one grid cell, and the order they are added sets the tap position used in
		// the click handler.
		ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.share_wxsession);
		map.put("ItemText", this.getResources().getString(R.string.shareToFriends));
		meumList.add(map);
		
		HashMap<String, Object> momentsmap = new HashMap<String, Object>();
		momentsmap.put("ItemImage", R.drawable.share_wxtimeline);
		momentsmap.put("ItemText", this.getResources().getString(R.string.shareToMoments));
		meumList.add(momentsmap);
		
		HashMap<String, Object> collectionmap = new HashMap<String, Object>();
		collectionmap.put("ItemImage", R.drawable.share_wxfavorite);
		collectionmap.put("ItemText", this.getResources().getString(R.string.shareCollection));
		meumList.add(collectionmap);
		
		// The from/to arrays bind each map's ItemImage and ItemText keys to the R.id.ItemImage and
		// R.id.ItemText views of share_item.
		SimpleAdapter saMenuItem = new SimpleAdapter(ShareActivity.this, meumList, R.layout.share_item, 
				new String[] {"ItemImage","ItemText"}, new int[] {R.id.ItemImage,R.id.ItemText});  
		sShareView.setAdapter(saMenuItem);

		api = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.weixin_appid), false);
		// Passes the launching intent to the SDK with this activity as handler, which is how onReq
		// and onResp below get called.
		api.handleIntent(this.getIntent(), this);
		
		SharedPreferences settings = ShareActivity.this.getSharedPreferences("setting",Activity.MODE_PRIVATE);
		// Written by LoginActivity on every login and by SettingActivity on every save.
		protocol_host = settings.getString("protocol_host", null);
		
		Intent it = getIntent();
		course_id = it.getStringExtra("course_id");
		title = it.getStringExtra("title");
		description = it.getStringExtra("description");
		
		share = new WxShareHelper(api, this);
		
		// Declared final so the click listener below can capture it. It is null when the intent
		// carries no coverImage extra.
		final byte[] coverImage = it.getByteArrayExtra("coverImage");

	    // Replaces the current thread's StrictMode policy with one that permits every operation,
	    // covering the share calls later made from the click handler on this thread.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(policy);
	    
	    sShareView.setOnItemClickListener(new OnItemClickListener() {  
            public void onItemClick(AdapterView<?> parent, View view,int postion, long id) {  
                // protocol_host is read once in initWidget. If it was never stored, concatenation
                // yields a link starting with "null".
                String imageUrl = protocol_host + 
                        ShareActivity.this.getResources().getString(R.string.shareImgService) + course_id;
                String url = protocol_host + 
                        ShareActivity.this.getResources().getString(R.string.shareUrlService) + course_id;
                KJLoger.log("share imageUrl:", imageUrl);
                KJLoger.log("share url:", url);
                // Position 0, 1 or any other value maps to a first argument of 0, 1 or 2, in the
                // order the three cells were added above.
                if ( postion == 0 ) {
                	share.wechatShare(0, coverImage, url, title, description);
                } else if ( postion ==1){
                	share.wechatShare(1,coverImage, url, title, description);
                }else {
                	share.wechatShare(2,coverImage, url, title, description);
                }
            }  
       }); 
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v.getId() == R.id.btnCancelShare) {
			finish();			
		}
	}
	
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Every SDK response is logged with its code and message. None of the cases below changes
		// any state.
		KJLoger.log("BaseResp--->", "resp.errCode:" + resp.errCode + ",resp.errStr:" + resp.errStr);
		
		switch (resp.errCode) {
	        case BaseResp.ErrCode.ERR_OK:
	            break;
	        case BaseResp.ErrCode.ERR_COMM:
	            break;
	        case BaseResp.ErrCode.ERR_USER_CANCEL:
	            break;
	        case BaseResp.ErrCode.ERR_SENT_FAILED:
	            break;
	        case BaseResp.ErrCode.ERR_AUTH_DENIED:
	            break;
	        case BaseResp.ErrCode.ERR_UNSUPPORT:
	            break;
		}
	}
}

/*
 * Sends a course page to WeChat. The constructor registers the app id with the given IWXAPI, so it
 * must run before any wechatShare call. wechatShare builds a webpage message, passes the cover
 * through fitThumb to get it under the size limit, picks a scene from the flag and sends the
 * request. compress is shared by the public bmpToByteArray and by fitThumb.
 */
package cn.com.calvonix.mlearn.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.calvonix.mlearn.R;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

/**
 * Shares a course page to WeChat as a web page message.
 */
public class WxShareHelper {

	/** WeChat refuses thumbs over 32 KB. */
	private static final int THUMB_MAX_BYTES = 32 * 1024;
	/**
	 * Target for the longer side, in pixels, when an oversized cover is scaled down.
	 */
	private static final int THUMB_SIDE = 150;

	private IWXAPI api;

	public WxShareHelper(IWXAPI api, Context context) {
		this.api = api;
		api.registerApp(context.getResources().getString(R.string.weixin_appid));
	}

	/**
	 * flag 0 shares to a chat, 1 to moments, any other value to favourites. A cover too large for
	 * a thumb is scaled down; without a cover the message goes without a thumb.
	 */
	public void wechatShare(int flag, byte[] thumb, String url, String title, String description) {
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = description;
		msg.thumbData = fitThumb(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The millisecond timestamp keeps the transaction string different from one share to the
		// next.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: flag == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneFavorite;
		api.sendReq(req);
	}

	/**
	 * JPEG bytes of the bitmap, or null for none. needRecycle frees the bitmap afterwards.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		// Quality 85 is applied regardless of size; fitThumb deals with any result that is too
		// large for a thumb.
		byte[] bytes = compress(bmp, 85);
		if (needRecycle) {
			bmp.recycle();
		}
		return bytes;
	}

	private static byte[] fitThumb(byte[] thumb) {
		// A thumb already within 32 KB, or none at all, is passed through unchanged.
		if (thumb == null || thumb.length <= THUMB_MAX_BYTES) {
			return thumb;
		}
		Bitmap bmp = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		// Bytes that do not decode as an image drop the thumb instead of failing the share.
		if (bmp == null) {
			return null;
		}
		// Only the longer side is scaled to 150, so the aspect ratio is kept. A 600×400 cover
		// gives scale 0.25 and becomes 150×100. A cover with a longer side of 150 or less gives
		// scale ≥ 1 and is not resized.
		float scale = THUMB_SIDE / (float) Math.max(bmp.getWidth(), bmp.getHeight());
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
					Math.max(1, Math.round(bmp.getHeight() * scale)), true);
			// createScaledBitmap may hand back the same bitmap; recycling it in that case would
			// free the image that is about to be used.
			if (scaled != bmp) {
				bmp.recycle();
			}
			bmp = scaled;
		}
		byte[] bytes = compress(bmp, 90);
		// Tries qualities 90, 70, 50, 30 and 10 in turn and stops at the first result within 32
		// KB. After 10 the quality would be -10, so the loop ends.
		for (int quality = 70; bytes.length > THUMB_MAX_BYTES && quality > 0; quality -= 20) {
			bytes = compress(bmp, quality);
		}
		bmp.recycle();
		// If even quality 10 is too large, the message goes without a thumb.
		return bytes.length > THUMB_MAX_BYTES ? null : bytes;
	}

	private static byte[] compress(Bitmap bmp, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}

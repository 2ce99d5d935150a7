// Stand-in for the WeChat Open SDK's SendMessageToWX: the request that shares a message to a WeChat scene.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;
		public static final int WXSceneFavorite = 2;

		public WXMediaMessage message;
		public int scene;
	}
}

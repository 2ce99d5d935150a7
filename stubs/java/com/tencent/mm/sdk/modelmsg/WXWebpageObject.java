// Stand-in for the WeChat Open SDK's WXWebpageObject: a web page link as the media of a WXMediaMessage.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	public WXWebpageObject(String url) {
		this.webpageUrl = url;
	}
}

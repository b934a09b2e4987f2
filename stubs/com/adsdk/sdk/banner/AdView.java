package com.adsdk.sdk.banner;

import android.content.Context;

/** Stand-in for the network's banner view (see standin.AdBox): no ad is fetched. */
public class AdView extends standin.AdBox {
	public AdView(Context ctx, String requestUrl, String code, boolean location, boolean animation) {
		super(ctx, "mobfox", code);
	}

	public void setAdspaceHeight(int height) {
	}
}

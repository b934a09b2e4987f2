package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the network's banner view (see standin.AdBox): no ad is fetched. */
public class AdView extends standin.AdBox {
	public AdView(Context ctx) {
		super(ctx, "admob", "");
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String code) {
		setCode(code);
	}

	/**
	 * Fetches nothing, unlike the real AdView, which requests an ad.
	 */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}

package com.inmobi.monetization;

import android.content.Context;

/** Stand-in for the network's banner view (see standin.AdBox): no ad is fetched. */
public class IMBanner extends standin.AdBox {
	public IMBanner(Context ctx, String code, Integer slotSize) {
		super(ctx, "inmobi", code);
	}

	/**
	 * Does nothing, unlike the real IMBanner, which requests an ad.
	 */
	public void loadBanner() {
	}
}

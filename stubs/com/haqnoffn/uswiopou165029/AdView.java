package com.haqnoffn.uswiopou165029;

import android.content.Context;

/** Stand-in for the network's banner view (see standin.AdBox): no ad is fetched. */
public class AdView extends standin.AdBox {
	public AdView(Context ctx, String placement, String type, boolean test, boolean location, String animation) {
		super(ctx, "airpush", placement + "/" + type);
	}
}

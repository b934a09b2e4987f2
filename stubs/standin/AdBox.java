package standin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad networks' banner views: no ad is fetched. It draws a labelled box naming
 * the network and the code it was given, so a screen shows which banner was chosen.
 */
public class AdBox extends TextView {
	private final String network;

	public AdBox(Context ctx, String network, String code) {
		super(ctx);
		this.network = network;
		setBackgroundColor(Color.rgb(0x37, 0x47, 0x4F));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setPadding(4, 4, 4, 4);
		setSingleLine(true);
		setCode(code);
	}

	protected void setCode(String code) {
		setText(network + " ad: " + code);
	}
}

/*
 * Base Activity whose subclasses must let callers switch paging on or off.
 */
package com.dradezo;

import android.app.Activity;

public abstract  class MediaActivity extends Activity {
	public abstract void setPagingEnabled(boolean b);

}

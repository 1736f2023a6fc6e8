// Stand-in for androidx.percentlayout's PercentRelativeLayout (not served): a plain RelativeLayout.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

	/** The constructor that layout inflation uses. */
	public PercentRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

// Stand-in for the Weex SDK (not served by any registry): the horizontal layout a component hosts its views in.
package org.apache.weex.ui.view;

import android.content.Context;
import android.widget.LinearLayout;

public class GmuLinearLayout extends LinearLayout {
    public GmuLinearLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}

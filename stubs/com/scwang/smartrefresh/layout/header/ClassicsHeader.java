// Stands in for SmartRefreshLayout 1.x's ClassicsHeader (com.scwang.smartrefresh, not served): a
// plain view; SwipeRefreshLayout draws its own spinner.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ClassicsHeader extends View {

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassicsHeader setPrimaryColor(int color) {
        setBackgroundColor(color);
        return this;
    }
}

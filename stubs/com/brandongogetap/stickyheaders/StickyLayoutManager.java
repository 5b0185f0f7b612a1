// Stand-in for com.brandongogetap:stickyheaders (not served): a vertical LinearLayoutManager that lays the
// adapter's items out as a plain list; header rows scroll away with the rest instead of sticking.
package com.brandongogetap.stickyheaders;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

public class StickyLayoutManager extends LinearLayoutManager {

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context);
    }
}

// Stand-in for com.brandongogetap:stickyheaders (not served): the adapter side of StickyLayoutManager, which
// here lays the rows out as a plain list and asks the handler for nothing.
package com.brandongogetap.stickyheaders.exposed;

public interface StickyHeaderHandler {
}

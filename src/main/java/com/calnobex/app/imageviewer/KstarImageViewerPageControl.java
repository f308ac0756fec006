/*
 * Contract for getting and setting a viewer's current page and page count.
 */
package com.calnobex.app.imageviewer;

public interface KstarImageViewerPageControl {
	public int getCurrentPageIndex();
	public void setPageIndex(int pageIndex);
	public int getPageSize();
	public void setPageSize(int pageSize);
}

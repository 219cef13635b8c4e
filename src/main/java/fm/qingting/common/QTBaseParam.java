/*
 * Paging parameters that default to page 1 with 30 items; toString gives
 * "mPageNumber:1,mPageSize:30" for the defaults.
 */
package fm.qingting.common;

public class QTBaseParam {

	private  int mPageNumber;
	private final int DEFAULT_PAGE_SIZE = 30;
	private final int DEFAULT_PAGE_NUMBER = 1;
	private int mPageSize;
	
	public QTBaseParam(){
		mPageNumber = DEFAULT_PAGE_NUMBER;
		mPageSize = DEFAULT_PAGE_SIZE;
	}
	
	public int getmPageSize() {
		return mPageSize;
	}
	
	/**
	 * Ignores negative numbers, so setPageNumber(-1) keeps the current page, while setmPageNumber
	 * stores any value.
	 */
	public void setPageNumber(int mNumber){
		if(mNumber >= 0){
			mPageNumber = mNumber;
		}
	}
	
	public void setmPageNumber(int mPageNumber) {
		this.mPageNumber = mPageNumber;
	}

	public void setmPageSize(int mPageSize) {
		this.mPageSize = mPageSize;
	}

	public String toString() {
		String s = "mPageNumber:" + mPageNumber;
		String p = "mPageSize:" + mPageSize;
		return s + "," + p;
	}
}

/*
 * Holds paging state and turns it into a 1-based, inclusive row range; totalRow must be set before
 * the range or the page count is read. The no-argument constructor turns paging off with -1
 * values, and the two-argument one enables splitting only when both size and number are positive.
 */
package belvorix.handlerProcess;

/**
 * 页面信息类
 */
public class PageInfo {
    private boolean  splitPage;
    private int	pageSize;
    private int	pageNumber;
    private int totalRow;

    
	public int getTotalRow() {
		return totalRow;
	}
	public void setTotalRow(int totalRow) {
		this.totalRow = totalRow;
	}
	/**
	 * Rounds up: totalRow 25 with pageSize 10 gives 2 + 1 = 3 pages, and pageSize -1 always gives
	 * one page.
	 */
	public int getTotalPage() {
		if(pageSize == -1)
			return 1;
		if((totalRow % pageSize) == 0)
			return totalRow / pageSize ;
		return (totalRow / pageSize) + 1;
	}
	public PageInfo(){
		pageSize = -1;
		pageNumber = -1;
		splitPage = false;
	}
	public PageInfo(int pageSize,int pageNumber){

		
		this.pageSize = pageSize;
		this.pageNumber = pageNumber;
		splitPage = (this.pageSize > 0 && this.pageNumber > 0);
		
	}
	public int getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	public int getPageSize(){

		return pageSize;
	}
	public boolean isSplit(){

		return splitPage;
	}
	public boolean isLastPage(){

		// 页数999999999表示最后一页
		if(pageNumber == 999999999)
		return true;
		return false;
	}
	public boolean isFirstPage(){

		if(pageNumber == 1)
			return true;
		return false;
	}
	/**
	 * Works with getStartRow: with pageSize 10 and totalRow 25, page 2 spans rows 11–20, while
	 * page 3, page 7 and the last-page marker all span rows 21–25.
	 */
	public int getEndRow(){	
		if(this.isFirstPage()){
			if(this.getPageSize() >= getTotalRow())
				return getTotalRow();
			return this.getPageSize();
		}
		if(this.isLastPage())
			return this.getTotalRow();
		if(this.getPageNumber() >= this.getTotalPage())
			return this.getTotalRow() ;
		return this.getPageSize() * this.getPageNumber() ;
	}
	public int getStartRow(){

		if(this.isFirstPage())
			return 1;
		if(this.isLastPage())
			return (this.getTotalPage() - 1) * this.getPageSize() + 1;
		if(this.getPageNumber() >= this.getTotalPage())
			return (this.getTotalPage() - 1) * this.getPageSize() + 1;
		return this.getPageSize() * (this.getPageNumber() - 1) + 1;
	}
}

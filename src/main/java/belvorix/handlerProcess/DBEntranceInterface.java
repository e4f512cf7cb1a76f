/*
 * Extends the base entrance contract with lookup of secondary entrances by JDBC name, page info,
 * uploaded files and setting a download file.
 */
package belvorix.handlerProcess;

import java.util.List;

public interface DBEntranceInterface extends belvorix.entity.DBEntranceInterface{
	belvorix.entity.DBEntranceInterface getDBEntranceInterface(String jdbcName);
	PageInfo getPageInfo();
	List<UploadFile> getUploadFiles();
	void setDownloadFile(DownloadFile downloadFile);
	boolean checkDBEntranceInterface(String jdbcName);
	
	
}

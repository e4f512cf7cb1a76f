/*
 * Looks up a Document by DocID and, when one is found, hands its file name and content to the
 * entrance as the download, with ImageFormat passed on as given.
 */
package belvorix.businessProcess;

import belvorix.handlerProcess.BusinessLogicalInterface;
import belvorix.handlerProcess.DBEntranceInterface;
import belvorix.handlerProcess.DownloadFile;
import belvorix.handlerProcess.LoginUser;

import java.util.List;
import java.util.Map;

/**
 * 示例:按DocID下载Document表中的文件,参数ImageFormat给出时以图片输出
 */
public class FileDownload implements BusinessLogicalInterface {
	@Override
	public boolean process(Map<String, String> params, DBEntranceInterface dbEntrance, LoginUser loginUser) {
		DocumentQuery q = new DocumentQuery();
		q.DocID().getCondition().setAmount(params.get("DocID"));
		List<?> docs = dbEntrance.QueryToDBEntity(q);
		// When no row matches, no download is set, yet process still returns true.
		if (!docs.isEmpty()) {
			Document doc = (Document) docs.get(0);
			DownloadFile file = new DownloadFile(doc.FileName().getValue(), doc.Content().getValue());
			file.setImageFormat(params.get("ImageFormat"));
			dbEntrance.setDownloadFile(file);
		}
		return true;
	}

	@Override
	public String getResultString() {
		return null;
	}
}

/*
 * Turns each uploaded file into a Document with a generated DocID and saves them all in one
 * SaveToDB call. It also builds a quoted list of DocID, FileName and Size for each file.
 */
package belvorix.businessProcess;

import belvorix.handlerProcess.BusinessLogicalInterface;
import belvorix.handlerProcess.DBEntranceInterface;
import belvorix.handlerProcess.LoginUser;
import belvorix.handlerProcess.UploadFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 示例:把上传的文件存入Document表,回答每个文件的DocID、文件名和大小
 */
public class FileUpload implements BusinessLogicalInterface {
	private String resultString;

	@Override
	public boolean process(Map<String, String> params, DBEntranceInterface dbEntrance, LoginUser loginUser) {
		List<UploadFile> files = dbEntrance.getUploadFiles();
		// Null means the request brought no files; the message becomes the result and false is
		// returned.
		if (files == null) {
			resultString = "没有上传文件";
			return false;
		}
		List<Document> docs = new ArrayList<Document>();
		StringBuilder sb = new StringBuilder("'files':[");
		for (UploadFile file : files) {
			Document doc = new Document();
			doc.generatID();
			doc.FileName().setValue(file.getFilename());
			doc.Content().setValue(file.getFileStream());
			docs.add(doc);
			// The prefix 'files':[ is 9 characters long, so a longer builder already holds an
			// entry and needs a comma first.
			if (sb.length() > 9)
				sb.append(",");
			sb.append("{'DocID':'").append(doc.DocID().getValue()).append("','FileName':'").append(file.getFilename())
					.append("','Size':").append(file.getSize()).append("}");
		}
		resultString = sb.append("]").toString();
		return dbEntrance.SaveToDB(docs);
	}

	@Override
	public String getResultString() {
		return resultString;
	}
}

/*
 * Wraps an uploaded commons-fileupload FileItem together with its file name. The setters are
 * protected, and close deletes the item's stored data.
 */
package belvorix.handlerProcess;

import belvorix.util.RuntimeExceptionHandler;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;

/**
 * 文件上传的包装类,主要为了返回File的各类信息
 * 
 */
public class UploadFile {
	private String filename;
	private FileItem item;
	public InputStream getFileStream(){
		try {
			return item.getInputStream();
		} catch (IOException e) {
			throw new RuntimeExceptionHandler(e);
		}
	}
	protected void setFileStream(FileItem item){
		this.item = item;
	}
	public String getFilename(){
		return filename;
	}
	protected void setFilename(String filename){
		this.filename = filename;
	}
	protected void close(){
		if(item != null){
			item.delete();
		}
	}
	public long getSize(){
		if(item == null){
			return 0;
		}
		else return item.getSize();
	}
	public String getSizeName(){
		if(item == null){
			return "0KB";
		}
		else{
			// Integer division truncates: 1,572,864 bytes shows 1M, exactly 1,048,576 bytes is not
			// above the limit so it shows 1024KB, and anything under 1024 bytes shows 0KB.
			if(getSize() > 1024 * 1024){
				return (getSize() / 1024 / 1024) + "M";
			}
			else{
				return (getSize() / 1024) + "KB";
			}
		}
	}
}

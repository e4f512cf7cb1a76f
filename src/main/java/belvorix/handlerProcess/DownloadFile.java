/*
 * Describes a file to send to the client: a name, an input stream to read from, and an optional
 * image format. The format stays null until set. The class never closes the stream, so whoever
 * reads it is responsible for closing it.
 */
package belvorix.handlerProcess;

import belvorix.util.RuntimeExceptionHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class DownloadFile {
    private String filename;
    private String imageFormat;
    private InputStream fileStream;

    
    public DownloadFile(String filename,InputStream fileStream){
    	this.filename=filename;
    	this.fileStream=fileStream;
    }
    /**
     * The file is opened at once, so a missing file fails here with an unchecked exception rather
     * than later when the stream is read.
     */
    public DownloadFile(File f){
    	this.filename=f.getName();
    	try {
			this.fileStream=new FileInputStream(f);
		} catch (FileNotFoundException e) {
			throw new RuntimeExceptionHandler(e);
		}
    }
    public InputStream getFileStream(){
    	return this.fileStream;
    }
    public String getFilename(){
    	return filename;
    }
	public String getImageFormat() {
		return imageFormat;
	}
	public void setImageFormat(String imageFormat) {
		this.imageFormat = imageFormat;
	}
	
}

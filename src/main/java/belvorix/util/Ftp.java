/*
 * Wraps one Apache Commons Net FTPClient bound to a single host and port. It exposes login,
 * directory navigation, listing, rename, mkdir, upload and download, and most of these turn an
 * IOException or a false server result into RuntimeExceptionHandler. getFtpClient creates and
 * connects the client lazily on first use. Timeout and encoding values set before that call are
 * applied at creation, and later values are pushed to the live client. login connects if needed
 * and authenticates, and logout ends the session and disconnects. Every remote path passes through
 * changeCharset before it reaches the server.
 */
package belvorix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

public class Ftp {
	private static Logger log = Logger.getLogger(Ftp.class);

	/**
	 * Created by getFtpClient and kept for the object's lifetime. logout disconnects it but does
	 * not clear the field, so any later call reuses this same instance.
	 */
	private FTPClient ftpclient;

	private String ipAddress;

	private int ipPort;

	/**
	 * Timeouts are held in seconds and multiplied by 1000 when handed to FTPClient, which takes
	 * milliseconds; the default 30 becomes 30000.
	 */
	private int defaultTimeout = 30;

	private int connectTimeout = 30;

	private int dataTimeout = 30;

	/**
	 * Null leaves the client's own default control encoding in place, because getFtpClient only
	 * sets it when non-null.
	 */
	private String controlEncoding = null;

	public Ftp(String ip, int port) {
		this.ipAddress = ip;
		this.ipPort = port;
	}

	/**
	 * FTP.DEFAULT_PORT is the standard FTP control port 21.
	 */
	public Ftp(String ip) {
		this.ipAddress = ip;
		this.ipPort = FTP.DEFAULT_PORT;
	}

	public void setDefaultTimeout(int defaultTimeout) {
		this.defaultTimeout = defaultTimeout;
		// The new value is pushed only when the client already exists; otherwise getFtpClient
		// applies the stored value when it creates the client.
		if (ftpclient != null) ftpclient.setDefaultTimeout(defaultTimeout * 1000);
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
		if (ftpclient != null) ftpclient.setConnectTimeout(connectTimeout * 1000);
	}

	public void setDataTimeout(int dataTimeout) {
		this.dataTimeout = dataTimeout;
		if (ftpclient != null) ftpclient.setDataTimeout(dataTimeout * 1000);
	}

	public void setControlEncoding(String encoding) {
		this.controlEncoding = encoding;//连接前设置才能用于控制连接
		if (ftpclient != null) ftpclient.setControlEncoding(encoding);
	}

	/**
	 * Returns the shared client, building, configuring and connecting it only when the field is
	 * null. Timeouts and encoding are set before connect so they govern the connection itself. If
	 * connect or the greeting check fails, the field still holds the unconnected client, so the
	 * next call returns it without connecting; login covers this by reconnecting when isConnected
	 * is false.
	 */
	private FTPClient getFtpClient() {
		if (ftpclient == null) {
			try {
				ftpclient = new FTPClient();
				ftpclient.setDefaultTimeout(defaultTimeout * 1000);
				ftpclient.setConnectTimeout(connectTimeout * 1000);
				ftpclient.setDataTimeout(dataTimeout * 1000);
				if (controlEncoding != null) ftpclient.setControlEncoding(controlEncoding);
				log.info("开始连接FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]");
				ftpclient.connect(this.ipAddress, this.ipPort);
				// The reply code read here is the server's greeting to the new connection.
				checkConnectReply();
				log.info("连接FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]完成");
			} catch (IOException e) {
				log.error("创建连接FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]失败");
				throw new RuntimeExceptionHandler(e);
			}
		}
		return ftpclient;
	}

	/**
	 * Connection is attempted only when the client reports it is not connected, e.g. after a
	 * failed first connect or a previous logout. A false login result becomes an exception
	 * carrying the server's reply text, so the cause is visible to the caller.
	 */
	public void login(String username, String password) {
		try {
			if (!getFtpClient().isConnected()) {
				log.info("开始连接FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]");
				getFtpClient().connect(this.ipAddress, this.ipPort);
				checkConnectReply();
				log.info("连接FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]完成");
			}
			if (!getFtpClient().login(username, password)) {
				log.error("登录FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]用户[" + username + "]失败");
				throw new RuntimeExceptionHandler("登录FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]用户[" + username + "]失败:" + getFtpClient().getReplyString());
			}
		} catch (IOException e) {
			log.error("登录FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]用户[" + username + "]失败");
			throw new RuntimeExceptionHandler(e);
		}
	}

	// 服务器拒绝连接(应答不是2xx)时断开并报错
	private void checkConnectReply() throws IOException {
		// The reply string is captured before disconnect so the error message still shows what the
		// server sent.
		if (!FTPReply.isPositiveCompletion(ftpclient.getReplyCode())) {
			String reply = ftpclient.getReplyString();
			ftpclient.disconnect();
			log.error("FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]拒绝连接:" + reply);
			throw new RuntimeExceptionHandler("FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]拒绝连接:" + reply);
		}
	}

	/**
	 * Sends QUIT and logs the reply code. On an IOException it disconnects, ignores any second
	 * error and rethrows the original failure. On success it closes the socket only if it is still
	 * open.
	 */
	public void logout() {
		try {
			 getFtpClient().logout();
			 int reply = getFtpClient().getReplyCode();
			 log.debug("退出时读到服务器返回值"+String.valueOf(reply));
		} catch (IOException e1) {
			 try {
				 getFtpClient().disconnect();//退出失败时也断开连接
			 } catch (IOException e) {
			 }
		     throw new RuntimeExceptionHandler(e1);
		}
		if (getFtpClient().isConnected()) {
			log.info("开始断开FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]连接");
			try {
				getFtpClient().disconnect();
			} catch (IOException e) {
				log.error("断开FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]连接失败");
				throw new RuntimeExceptionHandler(e);
			}
			log.info("断开FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]连接完成");
		}  
	}

	/**
	 * Reports whether the server accepted the directory change. Unlike most methods here, an
	 * IOException is logged and returned as false rather than thrown.
	 */
	public boolean cd(String path) {
		try {
			boolean isOK = getFtpClient().changeWorkingDirectory(changeCharset(path));
			log.debug("读到服务器返回信息："+getFtpClient().getReplyString());
			return isOK;
		} catch (IOException e) {
			log.error("进入目录[" + path + "]失败", e);
			return false;
		}
	}

	public boolean cdUp() {
		try {
			// cdup returns the numeric reply code, so a 2xx check turns it into a boolean.
			boolean isOK = FTPReply.isPositiveCompletion(getFtpClient().cdup());
			log.debug("读到服务器返回信息："+getFtpClient().getReplyString());
			return isOK;
		} catch (IOException e) {
			log.error("进入上层目录失败", e);
			return false;
		}
	}

	/**
	 * Uses the FTP rename command, which moves the file when the target lies in another directory.
	 * A refused rename throws RuntimeExceptionHandler, while an IOException returns false, so
	 * callers must handle both forms.
	 */
	public boolean moveRemoteFile(String filename, String targetname) {
		try {
			if (!getFtpClient().rename(changeCharset(filename), changeCharset(targetname))) {
				log.error("移动远程文件:" + filename + "到目录:" + targetname + "失败");
				throw new RuntimeExceptionHandler("移动远程文件:" + filename + "到目录:" + targetname + "失败");
			}
			log.debug("读到服务器返回信息："+getFtpClient().getReplyString());
			return true;	   
		} catch (IOException e) {
			log.error("移动远程文件:" + filename + "到目录:" + targetname + "失败", e);
			return false;
		}
		
	}

	/**
	 * Returns null instead of throwing when the working directory cannot be read.
	 */
	public String getWorkDir() {
		try {
			return getFtpClient().printWorkingDirectory();
		} catch (IOException e) {
			log.error("获取当前目录失败", e);
			return null;
		}
	}

	/**
	 * Creates a single directory per call. A false result from makeDirectory throws instead of
	 * being returned.
	 */
	public void createServerPath(String pathList) {
		try {
			if (!getFtpClient().makeDirectory(changeCharset(pathList))) {
				log.error("在FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]创建目录" + pathList + "失败");
				throw new RuntimeExceptionHandler("在FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]创建目录" + pathList + "失败");
			}
			log.debug("读到服务器返回信息："+getFtpClient().getReplyString());
			log.debug("在FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]创建目录" + pathList + "成功");
		} catch (IOException e) {
			log.error("在FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]创建目录" + pathList + "失败");
			throw new RuntimeExceptionHandler(e);
		}
	}

	// Re-encodes a GBK path so it is sent byte-for-byte over the ISO-8859-1 control channel
	private String changeCharset(String sourceCode) throws UnsupportedEncodingException {
		return new String(sourceCode.getBytes("GBK"), "ISO-8859-1");
	}

	public ArrayList<String> listDirNames(String fullPath) {
		ArrayList<String> namesList = new ArrayList<String>();
		try {
			// Passive mode is set before each listing so the client opens the data connection to
			// the server.
			getFtpClient().enterLocalPassiveMode();
			FTPFile[] ls = getFtpClient().listDirectories(changeCharset(fullPath));
			// A null array from the library yields an empty list, so callers never receive null.
			if (ls != null) {
				for (int i = 0; i < ls.length; i++) {
					namesList.add(ls[i].getName());
				}
				return namesList;
			} else {
				return namesList;
			}
		} catch (IOException e) {
			log.error(
					"在FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]读取目录" + fullPath + "下的目录列表失败");
			throw new RuntimeExceptionHandler(e);
		}
	}

	public ArrayList<String> listFileNames(String fullPath) {
		ArrayList<String> namesList = new ArrayList<String>();
		try {
			getFtpClient().enterLocalPassiveMode();
			// Returns raw NLST names, not FTPFile objects. Any exception here is wrapped, not only
			// an IOException.
			String[] ls = getFtpClient().listNames(changeCharset(fullPath));
			if (ls != null) {
				for (int i = 0; i < ls.length; i++) {
					namesList.add(ls[i]);
				}
				return namesList;
			} else {
				return namesList;
			}
		} catch (IOException e) {
			log.error("在FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]读取目录" + fullPath + "文件列表失败");
			throw new RuntimeExceptionHandler(e);
		} catch (Exception ex) {
			log.error("在FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]读取目录" + fullPath + "文件列表失败");
			throw new RuntimeExceptionHandler(ex);
		}
	}

	/**
	 * Streams a local file to the remote path. Binary mode keeps bytes unchanged instead of
	 * applying ASCII line-ending conversion. The local stream is closed in finally on every path,
	 * and a close error is ignored.
	 */
	public void uploadFile(String source, String destination) {
		FileInputStream in = null;
		try {
			getFtpClient().enterLocalPassiveMode();
			in = new FileInputStream(source);
			// Transfer buffer of 1024 bytes.
			getFtpClient().setBufferSize(1024);
			getFtpClient().setFileType(FTP.BINARY_FILE_TYPE);
			if (!getFtpClient().storeFile(changeCharset(destination), in)) {
				log.error("上传到FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]" + destination + "文件失败");
				throw new RuntimeExceptionHandler(
						"上传到FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]" + destination + "文件失败");
			}
		} catch (IOException e) {
			log.error("上传到FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]" + destination + "文件失败");
			throw new RuntimeExceptionHandler(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Same flow as the file variant but reads from an in-memory array. The ByteArrayInputStream
	 * holds no system resource, so it is not closed.
	 */
	public void uploadFile(byte[] sourceData, String destination) {
		try {
			getFtpClient().enterLocalPassiveMode();
			getFtpClient().setBufferSize(1024);
			getFtpClient().setFileType(FTP.BINARY_FILE_TYPE);
			if (!getFtpClient().storeFile(changeCharset(destination), new ByteArrayInputStream(sourceData))) {
				log.error("上传到FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]" + destination + "文件失败");
				throw new RuntimeExceptionHandler(
						"上传到FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]" + destination + "文件失败");
			}
		} catch (IOException e) {
			log.error("上传到FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]" + destination + "文件失败");
			throw new RuntimeExceptionHandler(e);
		} 
	}
	
	// Validates that the local target contains a directory and a file name, creating the parent directory if needed
	private void checkPath(String cp){
		// Looks for a backslash first and falls back to a forward slash. "D:\data\a.txt" gives p
		// at the last backslash.
		int p=cp.lastIndexOf("\\");
		if(p<0){
			p=cp.lastIndexOf("/");
		}
		if(p<0){
			throw new RuntimeExceptionHandler("下载的目标路径["+cp+"]不规范，请检查");
		}
		// The dot is searched from the last separator onward, so "/a.b/file" is rejected while
		// "/a/file.txt" passes.
		int pp=cp.indexOf(".", p);
		if(pp<0){
			throw new RuntimeExceptionHandler("下载的目标路径["+cp+"]必须包含文件名，请检查");
		}
		// Skips directory creation when the separator is at index 0, as in "/x.txt", or follows a
		// drive colon, as in "C:\x.txt"; in both cases the parent is a root.
		if(p>0 && cp.charAt(p-1)!=':'){
			String subpath=cp.substring(0,p);
			File f=new File(subpath);
			if(!f.exists()){
				f.mkdirs();
			}
		}
		
	}

	/**
	 * checkPath runs before the FileOutputStream opens so that the parent directory exists.
	 * Opening the stream creates or truncates the local file, and the file remains even when the
	 * transfer then fails.
	 */
	public void downloadFile(String SourceFileName, String destinationFileName) {
		FileOutputStream ftpOut = null;
		try {
			checkPath(destinationFileName);
			ftpOut = new FileOutputStream(destinationFileName);
			getFtpClient().setFileType(FTP.BINARY_FILE_TYPE);
			if (!getFtpClient().retrieveFile(changeCharset(SourceFileName), ftpOut)) {
				log.error("下载FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]" + SourceFileName + "文件失败");
				throw new RuntimeExceptionHandler(
						"下载FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]" + SourceFileName + "文件失败");
			}
		} catch (java.io.IOException io) {
			log.error("下载FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]" + SourceFileName + "文件失败");
			throw new RuntimeExceptionHandler(io);
		} finally {
			if (ftpOut != null) {
				try {
					ftpOut.close();
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Buffers the whole remote file in memory and returns its bytes, so memory use grows with the
	 * file size. A false retrieve result throws instead of returning partial data.
	 */
	public byte[] downloadFile(String SourceFileName) {
		ByteArrayOutputStream byteOut = null;
		try {
			byteOut = new ByteArrayOutputStream();
			getFtpClient().setFileType(FTP.BINARY_FILE_TYPE);
			if (!getFtpClient().retrieveFile(changeCharset(SourceFileName), byteOut)) {
				log.error("下载FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]" + SourceFileName + "文件失败");
				throw new RuntimeExceptionHandler(
						"下载FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]" + SourceFileName + "文件失败");
			}
			return byteOut.toByteArray();
		} catch (java.io.IOException io) {
			log.error("下载FTP[" + this.ipAddress + ":" + String.valueOf(this.ipPort) + "]" + SourceFileName + "文件失败");
			throw new RuntimeExceptionHandler(io);
		} finally {
			if (byteOut != null) {
				try {
					byteOut.close();
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

/*
 * Acts as a request's main database entrance and also hands out extra entrances for other named
 * JDBC sources. Each extra entrance is created on first request, cached by JDBC name, and backed
 * by a new ProcessEntrance built from the same user, page info and request. Those ProcessEntrance
 * objects are tracked so closeOtherConnection can close their connections. The class also carries
 * the uploaded files and the download file for the same action.
 */
package belvorix.handlerProcess;

import belvorix.entity.ActionResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBAction extends belvorix.entity.DBAction implements DBEntranceInterface {
	/**
	 * Created either by the two-argument constructor or lazily by getDBEntranceInterface, so it
	 * stays null until one of them runs.
	 */
	private Map<String,belvorix.entity.DBEntranceInterface> dbs=null;
	private List<ProcessEntrance> dbRess=null;
	private ActionResource aResource;
	private List<UploadFile> uploadFiles=null;
	private DownloadFile downloadFile=null;
	public DBAction(ActionResource aResource){
		super(aResource);
		this.aResource=aResource;
	}
	/**
	 * Entrances already in the supplied map have no matching ProcessEntrance in dbRess, so
	 * closeOtherConnection only closes those created later by getDBEntranceInterface.
	 */
	public DBAction(ActionResource aResource,Map<String,belvorix.entity.DBEntranceInterface> dbs){
		this(aResource);
		this.dbs=dbs;
		this.dbRess=new ArrayList<ProcessEntrance>();
	}


	@Override
	public belvorix.entity.DBEntranceInterface getDBEntranceInterface(String jdbcName) {
		if(dbs==null){
			dbs=new HashMap<String,belvorix.entity.DBEntranceInterface>();
			dbRess=new ArrayList<ProcessEntrance>();
		}
		belvorix.entity.DBEntranceInterface db=dbs.get(jdbcName);
		if(db==null){
			ProcessEntrance newRes=new ProcessEntrance(aResource.getLoginUser(),aResource.getPageInfo(),jdbcName,((ProcessEntrance)aResource).getRequest());
			newRes.CheckConnectionType(aResource.getCheckConnectionType());
			belvorix.entity.DBEntranceInterface newdb=new belvorix.entity.DBAction(newRes);
			dbs.put(jdbcName, newdb);
			dbRess.add(newRes);
			return newdb;
		}else{
			return db;
		}
	}
	

	/**
	 * Closes only the secondary connections. The main resource's connection is not touched here.
	 */
	protected void closeOtherConnection(){
		if(dbRess!=null){
			for(ProcessEntrance ar:dbRess){
				ar.closeConnection();
			}
		}
	}
	protected Map<String,belvorix.entity.DBEntranceInterface> getDBEntranceInterfaceMap(){
		return dbs;
	}

	@Override
	public PageInfo getPageInfo() {
		return aResource.getPageInfo();
	}

    protected void setUploadInputStream(UploadFile uploadFile){
    	if(uploadFiles==null){
    		uploadFiles=new ArrayList<UploadFile>();
    	}
    	uploadFiles.add(uploadFile);
    }
    
    /**
     * The list's elements are appended to any files already held, and a null list makes addAll
     * throw NullPointerException.
     */
    protected void setUploadInputStream(List<UploadFile> uploadFile){
    	if(uploadFiles==null){
    		uploadFiles=new ArrayList<UploadFile>();
    	}
    	uploadFiles.addAll(uploadFile);
    }
	@Override
	public List<UploadFile> getUploadFiles() {		
		return uploadFiles;
	}
	
	@Override
	public void setDownloadFile(DownloadFile downloadFile){
		this.downloadFile=downloadFile;
	}
	
	protected DownloadFile getDownloadFile(){
		return this.downloadFile;
	}

	@Override
	public boolean checkDBEntranceInterface(String jdbcName) {
		if(dbs!=null){
			return dbs.containsKey(jdbcName);
		}else{
			return false;		
		}
	}

	
	
}

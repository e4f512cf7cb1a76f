/*
 * Reads messages from a mail server through JavaMail. login opens a Store from a URLName carrying
 * host, port, protocol and credentials; receive opens the INBOX read-only and wraps each fetched
 * message in a ReceiveOneMail; logout closes the store. The public query setters turn keywords or
 * dates into subject, sender or sent-date terms and merge them into the shared filter st, which
 * receive applies when it is set. Callers must log in before receive, since receive reads the
 * store that login sets, and must set any filters before receive. Most failures are logged, and
 * all are rethrown wrapped in RuntimeExceptionHandler.
 */
package belvorix.util;

import java.util.Date;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.MimeMessage;
import javax.mail.search.AndTerm;
import javax.mail.search.FromStringTerm;
import javax.mail.search.NotTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SentDateTerm;
import javax.mail.search.SubjectTerm;

import org.apache.log4j.Logger;

public class ReceiveMail {
    private static Logger log = Logger.getLogger(ReceiveMail.class);
	private String ipAddress; // 定义POP3服务器的IP地址。	
	private String protocol; // 协议
	/**
	 * A value of -1 leaves the port to JavaMail's default for the protocol; the one-argument
	 * constructor uses 110 with pop3.
	 */
	private int ipPort; // 定义POP3服务器的IP端口。	
	
    /**
     * Set by login and used by receive and logout; stays null until getStore succeeds.
     */
    private Store store;//存放对象
    /**
     * Filter built up by the query setters; null means receive fetches every INBOX message, and
     * nothing in this class clears it, so later calls can only narrow it.
     */
    private SearchTerm st; //搜索对象
    
    /**
     * 构造器
     * 传入邮件服务器的IP地址
     * @param ip
     */
    public ReceiveMail(String ip,int port,String protocol){
    	// Only records the connection settings; the server is not contacted until login.
    	this.ipAddress=ip;
    	this.ipPort=port;
    	this.protocol=protocol;    	    	
    }
    
    /**
     * 构造器
     * 传入邮件服务器的IP地址
     * @param ip
     */
    public ReceiveMail(String ip, String protocol){
        this.ipAddress=ip;    	
    	this.ipPort=-1;//使用协议的默认端口
    	this.protocol=protocol;
    }
    
    /**
     * 构造器
     * 传入邮件服务器的IP地址
     * @param ip
     */
    public ReceiveMail(String ip){
        this.ipAddress=ip;    	
    	this.ipPort=110;
    	this.protocol="pop3";
    }
    
	/**
     * 登录邮箱
     * @param user
     * @param password
     */
    public void login(String user, String password){
        Properties props = new Properties();
        // getDefaultInstance returns the JVM-wide default session, so these empty properties only
        // matter if no default session exists yet.
        Session session = Session.getDefaultInstance(props);
        // The credentials travel inside the URLName, which is why connect below takes no
        // arguments; the file part is null.
        URLName urln = new URLName(protocol, this.ipAddress, this.ipPort, null, user, password);
        try {
        	log.info(new StringBuilder("开始连接邮件服务器[").append(this.ipAddress).append(":").append(String.valueOf(this.ipPort)).append(":").append(this.protocol).append("]").toString());
			store = session.getStore(urln);			
			store.connect();
			
			log.info(new StringBuilder("连接邮件服务器[").append(this.ipAddress).append(":").append(String.valueOf(this.ipPort)).append(":").append(this.protocol).append("]完成").toString());
		} catch (NoSuchProviderException e) {
			// An unknown protocol name surfaces here and is rethrown without the error log that
			// other login failures get.
			throw new RuntimeExceptionHandler(e);
		} catch (Exception e) {
			// Logs the user name but not the password before wrapping connection or authentication
			// errors.
			log.error(new StringBuilder("登录邮件服务器[").append(this.ipAddress).append(":").append(String.valueOf(this.ipPort)).append(":").append(this.protocol).append("]用户[").append(user).append("]失败").toString());
			throw new RuntimeExceptionHandler(e);
		}
    }
    
    
    /**
     * 从邮箱退出
     */
    public void logout() {
        // Without a prior login store is null and logout does nothing.
        if (store != null) {
            try {
            	log.info(new StringBuilder("开始断开邮件服务器[").append(this.ipAddress).append(":").append(String.valueOf(this.ipPort)).append(":").append(this.protocol).append("]连接").toString());
            	store.close();            	
            	log.info(new StringBuilder("断开邮件服务器[").append(this.ipAddress).append(":").append(String.valueOf(this.ipPort)).append(this.protocol).append("]连接完成").toString());
			} catch (MessagingException e) {
				log.error(new StringBuilder("断开邮件服务器[").append(this.ipAddress).append(":").append(String.valueOf(this.ipPort)).append(this.protocol).append("]连接失败").toString());
				throw new RuntimeExceptionHandler(e);
			}
        }
    }
    
    /**
     *  接收邮件
     * @return
     */
    public ReceiveOneMail[] receive() {
        Folder folder = null;
        try {
            // Lookup goes through store, so calling receive before login fails here and is wrapped
            // by the catch below.
            folder = store.getFolder("INBOX");
            // Opening READ_ONLY means this method cannot change or delete the messages.
            folder.open(Folder.READ_ONLY);
            Message[] message=null;
            if (st != null){
                message = folder.search(st);
            } else {
            	message = folder.getMessages();
            } 
            // One entry per matched message; the array is empty, not null, when nothing matches.
            ReceiveOneMail[] rs=new ReceiveOneMail[message.length];
            for (int i = 0; i < message.length; i++) {
                // The cast requires each message to be a MimeMessage; any other type raises
                // ClassCastException, which the catch wraps.
                rs[i]=new ReceiveOneMail((MimeMessage) message[i]);
            }            
            // The finally block still runs after this return, so the folder is closed by the time
            // the caller holds the wrappers.
            return rs;
        } catch (Exception e) {
        	log.error(new StringBuilder("从邮件服务器[").append(this.ipAddress).append(":").append(String.valueOf(this.ipPort)).append(this.protocol).append("]接收失败").toString());
		    throw new RuntimeExceptionHandler(e);
        } finally {
            try {
                // close(false) shuts the folder without expunging; the isOpen check covers
                // failures before or during open.
                if (folder != null && folder.isOpen())
                    folder.close(false);
            } catch (MessagingException e) {
                // An exception thrown here replaces any exception already propagating from the
                // catch above.
                throw new RuntimeExceptionHandler(e);
            }
        }
		
    }
    
    
    /**
     * 设置邮件主题搜索关键字,各关键字之间为“或”关系
     * @param condition
     */
    public void setQuerySubjectOr(String[] condition) {
    	// Type codes shared by the helpers: 0 combines with AND, 1 with OR, 2 negates.
    	setQuerySubject(condition, 1);
    }
    
    /**
     * 设置邮件主题搜索关键字,各关键字之间为“与”关系
     * @param condition
     */
    public void setQuerySubjectAnd(String[] condition) {
    	setQuerySubject(condition, 0);
    }

    /**
     * 设置邮件主题搜索关键字,各关键字之间为“否”关系
     * @param condition
     */
    public void setQuerySubjectNot(String condition) {
    	setQuerySubject(new String[]{condition}, 2);
    }
    
    /**
     * 设置邮件主题搜索关键字
     * @param condition 关键字
     * @param type  0:与；1或；2：非
     */
    private void setQuerySubject(String[] condition, int type){
    	// One SubjectTerm per keyword; for example {"a","b"} with type 1 becomes
    	// OrTerm(SubjectTerm a, SubjectTerm b).
    	SubjectTerm[] searchTerms = new SubjectTerm[condition.length];
    	for(int i=0; i<searchTerms.length; i++) {
    		searchTerms[i] = new SubjectTerm(condition[i]);
    	}
    	setSearchTerm(type,searchTerms);
    }

    
    /**
     * 设置邮件来源搜索关键字,各关键字之间为“或”关系
     * @param condition
     */
    public void setQueryFromOr(String[] condition) {
    	setQueryFrom(condition, 1);
    }
    
    /**
     * 设置邮件来源搜索关键字,各关键字之间为“与”关系
     * @param condition
     */
    public void setQueryFromAnd(String[] condition) {
    	setQueryFrom(condition, 0);
    }

    /**
     * 设置邮件来源搜索关键字,各关键字之间为“非”关系
     * @param condition
     */
    public void setQueryFromNot(String condition) {
    	setQueryFrom(new String[]{condition}, 2);
    }
    
    /**
     * 设置邮件来源搜索关键字
     * @param condition 关键字
     * @param type  0:与；1或；2：非
     */
    private void setQueryFrom(String[] condition, int type){
    	// One FromStringTerm per keyword, matched against the sender text, then merged the same
    	// way as the subject terms.
    	FromStringTerm[] searchTerms = new FromStringTerm[condition.length];
    	for(int i=0; i<searchTerms.length; i++) {
    		searchTerms[i] = new FromStringTerm(condition[i]);
    	}
    	setSearchTerm(type, searchTerms);
    }

    /**
     * 设置邮件发送日期搜索关键字,各关键字之间为“或”关系
     * @param comparison
     * @param date
     */
    public void setQuerySentDateOr(int comparison,Date[] date) {
    	// The same comparison code applies to every date, so all dates in one call share one
    	// operator.
    	setQuerySentDate(comparison, date, 1);
    }
    
    /**
     * 设置邮件发送日期搜索关键字,各关键字之间为“与”关系
     * @param comparison
     * @param date
     */
    public void setQuerySentDateAnd(int comparison,Date[] date) {
    	setQuerySentDate(comparison, date, 0);
    }

    /**
     * 设置邮件发送日期搜索关键字,各关键字之间为“否”关系
     * @param comparison
     * @param date
     */
    public void setQuerySentDateNot(int comparison,Date[] date) {
    	// Unlike the other negating setters this one takes several dates; with more than one,
    	// messages matching any of them are excluded.
    	setQuerySentDate(comparison, date, 2);
    }
    
    /**
     * 设置邮件发送日期搜索关键字
     * @param comparison 比较方式
     * @param date 日期
     * @param type  0:与；1或；2：非
     */
    private void setQuerySentDate(int comparison,Date[] date, int type){
    	SentDateTerm[] searchTerms = new SentDateTerm[date.length];
    	for(int i=0; i<searchTerms.length; i++) {
    		searchTerms[i] = new SentDateTerm(comparison, date[i]);
    	}
    	setSearchTerm(type, searchTerms);
    }
    

    
    /**
     * Builds the term for this call and ANDs it onto any existing filter; for example
     * setQuerySubjectOr({"a","b"}) then setQueryFromNot("x") leaves st as AndTerm(OrTerm(a, b),
     * NotTerm(From x)).
     */
    private void setSearchTerm(int type, SearchTerm[] searchTerms){
        SearchTerm o = null;
        switch (type) {
            case 0:
                o = new AndTerm(searchTerms);
                break;
            case 1:
                o = new OrTerm(searchTerms);
                break;
            case 2:
                // A single term is negated directly rather than wrapped in a one-element OrTerm.
                o = new NotTerm(searchTerms.length == 1 ? searchTerms[0] : new OrTerm(searchTerms));//不符合其中任何一个
                break;
        }
        // The first filter becomes st itself; later ones are nested as AND pairs.
        if (st == null){
            st = o;
        } else {
            st = new AndTerm(st, o); // 以"与"添加附加条件
        } 
    	
    }

}

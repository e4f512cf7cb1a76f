/*
 * Copies the subject, first sender address, sent date and body text out of a MimeMessage in the
 * constructor and wraps any exception in RuntimeExceptionHandler. The getters only return those
 * copies.
 */
package belvorix.util;

import java.util.Date;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 接收到的一封邮件:主题、发件人、发送日期及正文
 */
public class ReceiveOneMail {
	private String subject;
	private String from;
	private Date sentDate;
	private String bodyText;

	public ReceiveOneMail(MimeMessage mimeMessage) {
		try {
			subject = mimeMessage.getSubject();
			InternetAddress[] address = (InternetAddress[]) mimeMessage.getFrom();
			// A missing or empty From header leaves from null.
			from = (address == null || address.length == 0) ? null : address[0].getAddress();
			sentDate = mimeMessage.getSentDate();
			bodyText = getText(mimeMessage);
		} catch (Exception e) {
			throw new RuntimeExceptionHandler(e);
		}
	}

	/**
	 * 取得邮件的正文,多部分的邮件取第一个文本部分
	 */
	private String getText(Part part) throws Exception {
		if (part.isMimeType("text/*"))
			return (String) part.getContent();
		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				String text = getText(mp.getBodyPart(i));
				if (text != null)
					return text;
			}
		}
		return null;
	}

	public String getSubject() {
		return subject;
	}

	public String getFrom() {
		return from;
	}

	public Date getSentDate() {
		return sentDate;
	}

	public String getBodyText() {
		return bodyText;
	}
}

/*
 * Runs the Ftp and ReceiveMail helpers against servers started inside the test on loopback with
 * free ports: Apache FtpServer with one writable user in a temporary home folder, and GreenMail
 * serving POP3 and IMAP. The FTP test builds folders, uploads from a file and from bytes, lists,
 * moves and downloads, then checks files on the server's disk and the errors for a missing file
 * and a wrong password. The mail test delivers three messages straight into a mailbox and checks
 * what each query setter filters out. Each server is stopped in a finally block.
 */
package belvorix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.search.ComparisonTerm;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * F1 Ftp 和 M1 ReceiveMail:测试在本机启动的FTP服务器(Apache FtpServer)和邮件服务器(GreenMail)代替用户自己的服务器
 */
public class FtpMailTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void ftp() throws Exception {
		File home = tmp.newFolder("home");
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		BaseUser user = new BaseUser();
		user.setName("ftpuser");
		user.setPassword("pw");
		user.setHomeDirectory(home.getPath());
		// WritePermission lets the user create folders and upload.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		// The real port is only known after start and is read from the factory's listener.
		int port = factory.getListener("default").getPort();
		try {
			Ftp ftp = new Ftp("127.0.0.1", port);
			ftp.login("ftpuser", "pw");
			ftp.createServerPath("in");
			ftp.createServerPath("done");
			// Nested folder with a non-ASCII name, used later in an absolute upload path.
			ftp.createServerPath("done/目录");
			// cd reports failure for a missing folder instead of throwing.
			assertFalse(ftp.cd("nosuch"));
			assertTrue(ftp.cd("in"));
			assertEquals("/in", ftp.getWorkDir());
			File local = tmp.newFile("a.txt");
			Files.write(local.toPath(), "文件内容".getBytes("UTF-8"));
			ftp.uploadFile(local.getPath(), "a.txt");
			// Bytes 13 and 10 are CR and LF, which a text-mode transfer could rewrite; the
			// downloads below expect them unchanged.
			ftp.uploadFile(new byte[] { 1, 13, 10, 3 }, "b.bin");
			// Absolute path, while the working folder is still /in.
			ftp.uploadFile(new byte[] { 1 }, "/done/目录/c.bin");
			// Expected lists come in name order: a.txt before b.bin, done before in.
			assertEquals(Arrays.asList("a.txt", "b.bin"), ftp.listFileNames("/in"));
			assertEquals(Arrays.asList("c.bin"), ftp.listFileNames("/done/目录"));
			assertEquals(Arrays.asList("done", "in"), ftp.listDirNames("/"));
			// Back at the root, so the relative paths below resolve from /.
			assertTrue(ftp.cdUp());
			assertArrayEquals(new byte[] { 1, 13, 10, 3 }, ftp.downloadFile("in/b.bin"));
			File target = new File(tmp.getRoot(), "down/a.txt");
			// The down folder does not exist yet, so downloadFile must create it for the read
			// below to succeed.
			ftp.downloadFile("in/a.txt", target.getPath());
			assertEquals("文件内容", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
			assertTrue(ftp.moveRemoteFile("in/a.txt", "done/a.txt"));
			// Checked on the server's disk under the user's home folder.
			assertTrue(new File(home, "done/a.txt").exists());
			try {
				// A missing remote file raises RuntimeExceptionHandler whose message ends with the
				// path.
				ftp.downloadFile("in/none.txt");
				fail();
			} catch (RuntimeExceptionHandler e) {
				assertTrue(e.getMessage().endsWith("in/none.txt文件失败"));
			}
			ftp.logout();

			//新的连接以二进制下载
			ftp = new Ftp("127.0.0.1", port);
			ftp.login("ftpuser", "pw");
			// Downloads to a file here and to bytes on another fresh connection, with no upload on
			// either connection beforehand.
			ftp.downloadFile("in/b.bin", target.getPath());
			assertArrayEquals(new byte[] { 1, 13, 10, 3 }, Files.readAllBytes(target.toPath()));
			ftp.logout();
			ftp = new Ftp("127.0.0.1", port);
			ftp.login("ftpuser", "pw");
			assertArrayEquals(new byte[] { 1, 13, 10, 3 }, ftp.downloadFile("in/b.bin"));
			ftp.logout();

			try {
				// A wrong password makes login throw, naming the user in the message.
				new Ftp("127.0.0.1", port).login("ftpuser", "wrong");
				fail();
			} catch (RuntimeExceptionHandler e) {
				assertTrue(e.getMessage().contains("用户[ftpuser]失败"));
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Builds a UTF-8 message with a set sent date and puts it straight into the GreenMail mailbox,
	 * without SMTP.
	 */
	private void deliver(GreenMailUser user, String from, String subject, Date sent) throws Exception {
		MimeMessage m = new MimeMessage(Session.getInstance(System.getProperties()));
		m.setFrom(new InternetAddress(from));
		m.setRecipient(Message.RecipientType.TO, new InternetAddress("u@localhost"));
		m.setSubject(subject, "UTF-8");
		m.setText("正文" + subject, "UTF-8");
		m.setSentDate(sent);
		user.deliver(m);
	}

	@Test
	public void receiveMail() throws Exception {
		// dynamicPort assigns free ports; the test reads them back through getPop3 and getImap.
		GreenMail mail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", "pop3"), new ServerSetup(0, "127.0.0.1", "imap") }));
		mail.start();
		try {
			GreenMailUser user = mail.setUser("u@localhost", "u", "pw");
			// day1 is earlier than day2; the third mail shares day2 with the second.
			Date day1 = new Date(1700000000000L), day2 = new Date(1750000000000L);
			deliver(user, "a@x.com", "订单 1", day1);
			deliver(user, "b@x.com", "报表 2", day2);
			deliver(user, "a@x.com", "订单 3", day2);

			ReceiveMail pop3 = new ReceiveMail("127.0.0.1", mail.getPop3().getPort(), "pop3");
			pop3.login("u", "pw");
			// POP3 returns the three mails in delivery order, with subject, sender, date and text
			// body decoded.
			ReceiveOneMail[] all = pop3.receive();
			assertEquals(3, all.length);
			assertEquals("订单 1", all[0].getSubject());
			assertEquals("a@x.com", all[0].getFrom());
			assertEquals(day1, all[0].getSentDate());
			assertEquals("正文订单 1", all[0].getBodyText());
			// An empty date list adds no condition, so all three still match.
			pop3.setQuerySentDateNot(ComparisonTerm.EQ, new Date[0]);
			assertEquals(3, pop3.receive().length);
			// Not with EQ drops mails sent at any listed date; every mail has day1 or day2, giving
			// 0.
			pop3.setQuerySentDateNot(ComparisonTerm.EQ, new Date[] { day1, day2 });
			assertEquals(0, pop3.receive().length);
			pop3.logout();

			ReceiveMail imap = new ReceiveMail("127.0.0.1", mail.getImap().getPort(), "imap");
			imap.login("u", "pw");
			imap.setQuerySubjectOr(new String[] { "订单", "报表" });
			imap.setQueryFromNot("b@x.com");
			imap.setQuerySentDateAnd(ComparisonTerm.GE, new Date[] { day2 });
			ReceiveOneMail[] found = imap.receive();
			assertEquals(1, found.length);
			assertEquals("订单 3", found[0].getSubject());
			imap.logout();

			try {
				// A failed IMAP login is wrapped in RuntimeExceptionHandler whose message includes
				// the JavaMail exception name.
				new ReceiveMail("127.0.0.1", mail.getImap().getPort(), "imap").login("u", "wrong");
				fail();
			} catch (RuntimeExceptionHandler e) {
				assertTrue(e.getMessage().contains("AuthenticationFailedException"));
			}
		} finally {
			mail.stop();
		}
	}
}

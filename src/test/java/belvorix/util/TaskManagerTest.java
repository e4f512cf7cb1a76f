/*
 * Checks TaskManager by running its main in a separate JVM with this test's classpath, working in
 * a temporary folder that holds a copy of the project's config folder. Output and errors of the
 * child go to out.log in its working folder, which the tests poll or read after exit. One test
 * waits for repeated task runs, then counts TaskLog rows in the file database the child created
 * under data; the other breaks the setup three ways and checks the messages, and for two of them a
 * nonzero exit.
 */
package belvorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * T1 TaskManager:在临时目录中用项目的config运行main(另一个进程,工作目录即临时目录)
 */
public class TaskManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Process start(File dir) throws Exception {
		// file.encoding and sun.stdout.encoding make the child write UTF-8, which the tests decode
		// when searching the log.
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8", "-Dsun.stdout.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), TaskManager.class.getName())
				.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.log")).start();
	}

	private File copyConfig() throws Exception {
		File config = tmp.newFolder("config");
		// Copies the top-level entries of config, resolved against this JVM's working folder.
		for (File f : new File("config").listFiles())
			Files.copy(f.toPath(), new File(config, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		return config;
	}

	@Test
	public void runsOnceAndPeriodicTasks() throws Exception {
		copyConfig();
		Process p = start(tmp.getRoot());
		File log = new File(tmp.getRoot(), "out.log");
		// Polls up to 300 times 100 ms until the end message appears twice: split with limit -1
		// gives one piece more than matches, so 2 matches make 3 pieces.
		for (int i = 0; i < 300 && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).split("TaskRepeat结束运行", -1).length < 3; i++)
			Thread.sleep(100);
		// The wait lets the child exit before its database file is opened here.
		p.destroy();
		p.waitFor(20, TimeUnit.SECONDS);
		// The child's data/task path resolves under its working folder, the temporary root.
		try (Connection conn = DriverManager.getConnection("jdbc:h2:" + tmp.getRoot() + "/data/task;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;SCHEMA=dbo", "sa", "");
				ResultSet rs = conn.createStatement().executeQuery("select TaskName, count(*) from TaskLog where UserID='task' group by TaskName order by TaskName")) {
			assertTrue(rs.next());
			assertEquals("TaskOnce", rs.getString(1));
			assertEquals(1, rs.getInt(2));
			assertTrue(rs.next());
			// TaskRepeat logs under the name TaskRepeat:1 and must have run at least twice.
			assertEquals("TaskRepeat:1", rs.getString(1));
			assertTrue(rs.getInt(2) >= 2);
		}
	}

	@Test
	public void configErrors() throws Exception {
		File config = copyConfig();
		// Leaves only an Other connection, so the main connection entry is missing.
		Files.write(new File(config, "TaskJDBC.properties").toPath(), "Other.DriverClass=org.h2.Driver\n".getBytes());
		Process p = start(tmp.getRoot());
		// waitFor returns false on timeout, so the child must exit within 60 s.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertNotEquals(0, p.exitValue());
		String out = new String(Files.readAllBytes(new File(tmp.getRoot(), "out.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(out, out.contains("数据库连接配置中必须要有主连接配置项"));

		// The broken JDBC file from the step above stays in place; the output must still contain
		// the Delay error for TaskA.
		Files.write(new File(config, "TaskExample.properties").toPath(), "TaskA.Class=belvorix.businessProcess.AutoTask\nTaskA.Delay=25:00:00\n".getBytes());
		// out.log is truncated on each start, so each read sees only that run.
		p = start(tmp.getRoot());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		out = new String(Files.readAllBytes(new File(tmp.getRoot(), "out.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(out, out.contains("TaskA配置文件中Delay只能配置正整数或时间[HH:MM:SS]，请检查"));

		File empty = tmp.newFolder("empty");//没有config目录
		p = start(empty);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertNotEquals(0, p.exitValue());
		out = new String(Files.readAllBytes(new File(empty, "out.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(out, out.contains("没有找到配置目录"));
	}
}

/*
 * Reads its web.xml init parameters when the servlet starts, loads a business-logic class by
 * reflection, and runs its process method either once or repeatedly on a Timer. Every missing or
 * malformed required setting stops init with a ServletException before anything runs. Each run may
 * open a database entrance from Auto.jdbc, passes the parameter map parsed from JSON and one fixed
 * login user, logs any exception, and closes the connection. destroy cancels the timer so that
 * scheduled runs stop with the servlet.
 */
package belvorix.handlerProcess;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 使用<code>Timer</code>类启动后台程序。
 * 
 */
public class AutoProcess extends HttpServlet {

	private static Logger log = Logger.getLogger(AutoProcess.class);
	private Timer timer;

	public void init(ServletConfig conf) throws ServletException {
		super.init(conf);
		// 读取初始化参数。
		String BusinessPath = conf.getInitParameter("Business.path");
		if (BusinessPath == null) {
			throw new ServletException("还没有在web.xml文件设置Business.path参数");
		}

		String AutoClass = conf.getInitParameter("Auto.class");
		if (AutoClass == null) {
			throw new ServletException("还没有在web.xml文件设置Auto.class参数");
		}

		String AutoPeriod = conf.getInitParameter("Auto.period");
		// period stays 0 when Auto.period is absent, and that selects the single synchronous run
		// below instead of a timer.
		int period = 0;
		if (AutoPeriod != null) {
			try {
				period = Integer.parseInt(AutoPeriod);
			} catch (Exception e) {
				throw new ServletException("还没有在web.xml文件中的Auto.period参数必须是数字");
			}
			if (period <= 0) {
				throw new ServletException("还没有在web.xml文件中的Auto.period参数必须是大于零");
			}
		}

		String AutoDelay = conf.getInitParameter("Auto.delay");
		int delay = 0;
		Date delayDate = null;
		if (AutoDelay != null) {
			// Accepts "0", a clock time from 00:00:00 to 23:59:59, or digits with at least one
			// nonzero digit, so "007" passes and "00" is rejected.
			if (!AutoDelay.equals("0")
					&& (AutoDelay
							.matches("(([0-1][0-9])|2[0-3]):[0-5][0-9]:[0-5][0-9]") == false)
					&& (AutoDelay.matches("^[0-9]*[1-9][0-9]*$") == false)) {
				throw new ServletException(
						"在web.xml文件中的Auto.delay参数只能配置正整数或时间[HH:MM:SS]");
			}
			if (!AutoDelay.equals("0")) {
				if (AutoDelay.matches("^[0-9]*[1-9][0-9]*$")) {
					// A number too large for an int, such as "9999999999", passes the regex but
					// makes this throw NumberFormatException rather than ServletException.
					delay = Integer.valueOf(AutoDelay);
					// 毫秒
				} else {
					String[] delayTime = AutoDelay.split(":");
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.HOUR_OF_DAY,
							Integer.valueOf(delayTime[0]).intValue());
					cal.set(Calendar.MINUTE, Integer.valueOf(delayTime[1])
							.intValue());
					cal.set(Calendar.SECOND, Integer.valueOf(delayTime[2])
							.intValue());
					// Example: at 15:00 with "08:30:00", today's 08:30 has already passed, so the
					// block below moves the first run to 08:30 tomorrow.
					delayDate = cal.getTime();
					// 今天的时间已过，改为明天同一时间
					if (delayDate.before(new Date())) {
						Calendar cal1 = Calendar.getInstance();
						cal1.add(Calendar.DAY_OF_YEAR, 1);
						cal1.set(Calendar.HOUR_OF_DAY, Integer.valueOf(
								delayTime[0]).intValue());
						cal1.set(Calendar.MINUTE, Integer.valueOf(delayTime[1])
								.intValue());
						cal1.set(Calendar.SECOND, Integer.valueOf(delayTime[2])
								.intValue());
						delayDate = cal1.getTime();
					}
				}
			}
		}

		final String AutoJDBC = conf.getInitParameter("Auto.jdbc");
		String AutoLoginID = conf.getInitParameter("Auto.loginid");
		String AutoLoginName = conf.getInitParameter("Auto.loginname");
		String AutoParameters = conf.getInitParameter("Auto.parameter");

		// The fully qualified name is the package path and class name joined by a dot, and the
		// factory returns null when loading or instantiation fails.
		final BusinessLogicalInterface bli = BusinessLogicalFactory
				.createBusinessLogical(BusinessPath + "." + AutoClass);
		if (bli == null) {
			throw new ServletException("找不到处理事件的方法名称[" + AutoClass + "]");
		}

		final LoginUser loginuser = new LoginUser(AutoLoginID, AutoLoginName,
				Boolean.TRUE, null, null);
		final Map<String, String> param = new HashMap<String, String>();

		if (AutoParameters != null) {
			ObjectMapper jsonMapper = new ObjectMapper();

			try {
				// Each value is stored as its toString form and null values stay null; JSON that
				// is not an object aborts init.
				Map<String, ?> pm = jsonMapper.readValue(AutoParameters, Map.class);
				for (Map.Entry<String, ?> entry : pm.entrySet()) {
					param.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
				}
			} catch (Exception e) {
				throw new ServletException("在web.xml文件中的Auto.parameter参数必须是JSON对象", e);
			}
		}

		// A null delayDate means the first run comes after delay milliseconds, otherwise at that
		// clock time. Timer.schedule then uses fixed-delay spacing of period milliseconds.
		if (period > 0) {
			timer = new Timer();
			// 启动Timer
			if (delayDate == null) {
				timer.schedule(new TimerTask() {
					public void run() {
						ProcessEntrance pe = null;
						try {
							if (AutoJDBC != null) {
								pe = new ProcessEntrance(loginuser,
										new PageInfo(), AutoJDBC, null);
							}
							// The business class receives a null DB entrance when Auto.jdbc is not
							// configured.
							bli.process(param, pe == null ? null : pe.getDBEntranceInterface(),
									loginuser);
						} catch (Exception ex) {
							// Catching here keeps the Timer alive, because an exception escaping a
							// TimerTask kills the timer thread and cancels all later runs.
							log.error(ex);
						} finally {
							if (pe != null) {
								pe.closeConnection();
							}
						}
					}

				}, delay, period);
			} else {
				timer.schedule(new TimerTask() {
					public void run() {
						ProcessEntrance pe = null;
						try {
							if (AutoJDBC != null) {
								pe = new ProcessEntrance(loginuser,
										new PageInfo(), AutoJDBC, null);
							}
							bli.process(param, pe == null ? null : pe.getDBEntranceInterface(),
									loginuser);
						} catch (Exception ex) {
							log.error(ex);
						} finally {
							if (pe != null) {
								pe.closeConnection();
							}
						}
					}

				}, delayDate, period);
			}
		} else {
			// 直接调用业务逻辑，只执行一次
			ProcessEntrance pe = null;
			// Runs on the init thread, so the servlet does not finish initializing until this call
			// returns.
			try {
				if (AutoJDBC != null) {
					pe = new ProcessEntrance(loginuser, new PageInfo(), AutoJDBC,
							null);
				}
				bli.process(param, pe == null ? null : pe.getDBEntranceInterface(), loginuser);
			} catch (Exception ex) {
				// A failure is only logged, so init still completes normally.
				log.error(ex);
			} finally {
				if (pe != null) {
					pe.closeConnection();
				}
			}
		}

	}

	// 停止时取消定时执行
	public void destroy() {
		// timer is null when no period was configured and the logic ran only once.
		if (timer != null) {
			timer.cancel();
		}
	}

}

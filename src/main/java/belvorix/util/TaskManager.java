/*
 * Loads task definitions from every config/Task*.properties file, creates each configured task
 * class through reflection, and then runs or schedules the tasks. main lists the files,
 * getProperties parses each one, and createTask turns a file into a map of index-aligned lists
 * (instances, periods, delays, names, database settings, users) plus a group period. getJDBC
 * builds the connection resources a task needs from the JDBC files it names, and createDB wraps
 * those resources in a new database entry object on every run. runTask is called once per file, in
 * sorted file-name order, and either runs tasks at once or hands them to a java.util.Timer.
 */
package belvorix.util;

import belvorix.entity.ActionResource;
import belvorix.entity.DBAction;
import belvorix.handlerProcess.BusinessLogicalInterface;
import belvorix.handlerProcess.DBEntranceInterface;
import belvorix.handlerProcess.LoginUser;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * 任务管理类,默认读取当前目录下config/Task*.properties文件来读取任务配置并运行任务的main方法
 */
public class TaskManager {
    /**
     * Shared static logger; main configures log4j before any message is written, so this class
     * logs according to config/log4j.properties.
     */
    private static Logger log = Logger.getLogger(TaskManager.class);


    /**
     * Entry point; it must start from a working directory that holds the config folder, because
     * the log4j file and the task files are both resolved relative to it.
     */
    public static void main(String[] args) {
        //读取日志配置文件
        PropertyConfigurator.configure("config/log4j.properties");
        //获取Task任务配置文件的列表
        File[] fs = getConfigFiles(new FileFilter() {
            // Accepts only regular files named like "Task1.properties" or "TaskReport.properties";
            // directories and other names are skipped.
            public boolean accept(File file) {
                String fn = file.getName();
                if (file.isFile() && fn.startsWith("Task") && fn.endsWith(".properties"))
                    return true;
                else return false;
            }
        });
        // Keyed by file name, with the map createTask returns as the value; a file whose
        // createTask result is null gets no entry and is never run.
        Map<String, Map<String, Object>> tasklist = new HashMap<String, Map<String, Object>>();
        for (int i = 0; i < fs.length; i++) {
            //解析properties文件
            Properties pp = getProperties(fs[i]);
            // A file that cannot be read ends main here, so no task from any file runs, including
            // files already parsed.
            if (pp == null) return;
            //创建任务,并返回任务配置的参数项
            Map<String, Object> taskmap = createTask(pp);
            if (taskmap != null) {
                tasklist.put(fs[i].getName(), taskmap);
            }
        }
        //对配置文件名进行key排序
        SortedSet<String> keys = new TreeSet<String>(tasklist.keySet());
        String[] keyArray = keys.toArray(new String[0]);
        for (int i = 0; i < keyArray.length; i++) {
            String key = keyArray[i];
            Map<String, Object> taskmap = tasklist.get(key);
            // The casts match the value types createTask stored under each key; runTask relies on
            // all the lists being index-aligned.
            runTask(key, (List<BusinessLogicalInterface>) taskmap.get("Task"), (Map<String, Map<String, String>>) taskmap.get("TaskParams"), (List<String>) taskmap.get("TaskDelay"), (List<Integer>) taskmap.get("TaskPeriod"), (List<String>) taskmap.get("TaskKey"), (List<List<Object>>) taskmap.get("TaskDB"), (List<LoginUser>) taskmap.get("TaskUser"), (Integer) taskmap.get("TaskGroupPeriod"));
        }
    }

    /**
     * 获取所有的配置文件
     *
     * @param f 文件过滤器
     * @return 配置文件列表
     */
    private static File[] getConfigFiles(FileFilter f) {
        // Resolved against the working directory; listFiles returns null when the directory is
        // missing or unreadable, and that case becomes an exception.
        File dir = new File("config");
        File[] fs = dir.listFiles(f);
        if (fs == null)
            throw new RuntimeExceptionHandler("没有找到配置目录[" + dir.getAbsolutePath() + "]");
        return fs;
    }

    /**
     * 根据配置文件获取各项配置信息
     *
     * @param file 配置文件
     * @return 配置信息
     */
    private static Properties getProperties(File file) {
        // The stream is closed in finally on success and on failure; an error while closing is
        // ignored because loading has already finished.
        FileInputStream f = null;
        try {
            f = new FileInputStream(file);
            Properties pp = new Properties();
            pp.load(f);
            return pp;
        } catch (FileNotFoundException e) {
            log.error("配置文件[" + file.getName() + "]不存在", e);
            return null;
        } catch (IOException io) {
            log.error("读取配置文件[" + file.getName() + "]失败", io);
            return null;
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 创建任务 ,返回任务配置参数列表
     *
     * @param pp 配置信息
     * @return 任务配置参数列表
     */
    private static Map<String, Object> createTask(Properties pp) {
        //获取所有的配置项的key值
        Set<String> pkeys = pp.stringPropertyNames();
        // Maps each task name to its own settings, e.g. "TaskA.Class=x.Y" and "TaskA.Period=60000"
        // give pm["TaskA"] = {Class=x.Y, Period=60000}.
        Map<String, Map<String, String>> pm = new HashMap<String, Map<String, String>>();
        //配置项的组的频率
        int taskGroupPeriod = -1;
        //循环处理
        for (Iterator<String> iterator = pkeys.iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            //如果key是等于TaskGroupPeriod,则取得任务组的执行频率
            if (key.equals("TaskGroupPeriod")) {
                // Parsed with Integer.valueOf, so a non-numeric value throws NumberFormatException
                // out of createTask and stops main. The key then falls through: it starts with
                // "Task" but has no dot, so it is skipped below.
                taskGroupPeriod = Integer.valueOf(pp.getProperty(key));
            }
            //如果key不是任务,则进行下一次循环
            if (!key.startsWith("Task")) continue;
            //通过第一个点找到任务名称及配置项key
            int tp = key.indexOf(".");
            // Because the key starts with "Task", the only index below 4 is -1 (no dot). "Task.X"
            // gives 4 and produces the task name "Task".
            if (tp < 4) continue;
            // Only the first dot splits, so "TaskA.Sub.Key" becomes task "TaskA" with setting
            // "Sub.Key".
            String tn = key.substring(0, tp);
            String pn = key.substring(tp);
            // pn still begins with the dot; a key ending in a dot, such as "TaskA.", has nothing
            // after it and is ignored.
            if (pn.length() > 1) {
                pn = pn.substring(1);
            } else continue;
            //将任务配置存入Map
            if (!pm.containsKey(tn)) {
                pm.put(tn, new HashMap<String, String>());
            }
            pm.get(tn).put(pn, pp.getProperty(key));
        }

        // A file with no dotted Task keys produces no entry in main's list.
        if (pm.size() <= 0) return null;
        //对任务配置的key进行排序
        SortedSet<String> pmks = new TreeSet<String>(pm.keySet());
        // Sorted task names fix the order of the parallel lists, and so the run order inside
        // runTask, again by string order.
        String[] keyArray = pmks.toArray(new String[0]);
        //生成结果集元素
        List<BusinessLogicalInterface> tls = new ArrayList<BusinessLogicalInterface>();
        List<Integer> pls = new ArrayList<Integer>();
        List<String> tnls = new ArrayList<String>();
        List<List<Object>> dbls = new ArrayList<List<Object>>();
        List<LoginUser> userls = new ArrayList<LoginUser>();
        List<String> delayls = new ArrayList<String>();
        // Cleared by any invalid Delay or any class that cannot be created; the whole file then
        // yields null and none of its tasks run, including the valid ones.
        boolean isOK = true;
        //对结果集循环创建任务
        for (int i = 0; i < keyArray.length; i++) {
            String key = keyArray[i];
            Map<String, String> pmm = pm.get(key);
            //如果不包含Class配置,则进入下一次循环,不执行
            if (!pmm.containsKey("Class")) {
                continue;
            }
            //设置执行频率
            int period = -1;
            if (pmm.containsKey("Period")) {
                period = Integer.valueOf(pmm.get("Period"));
            }
            //设置执行延迟
            String delay = "0";
            if (pmm.containsKey("Delay")) {
                delay = pmm.get("Delay");
                // Accepted forms are "0"; a clock time from 00:00:00 to 23:59:59 such as
                // "08:30:00"; or digits with at least one non-zero digit, such as "5000" or "007".
                // "24:00:00" or "-1" fail and invalidate the file.
                if (!(delay.equals("0") || delay.matches("(([0-1][0-9])|2[0-3]):[0-5][0-9]:[0-5][0-9]") || delay.matches("^[0-9]*[1-9][0-9]*$"))) {
                    log.error(key + "配置文件中Delay只能配置正整数或时间[HH:MM:SS]，请检查");
                    isOK = false;
                    break;
                }
            }
            //实例化处理类
            BusinessLogicalInterface task = null;
            try {
                // The class must implement BusinessLogicalInterface and have an accessible
                // no-argument constructor; a class that loads but fails the cast is caught by the
                // general handler.
                task = (BusinessLogicalInterface) Class.forName(pmm.get("Class")).newInstance();
            } catch (InstantiationException e) {
                log.error(key + "设置的Class文件[" + pmm.get("Class") + "]实例化出错", e);
            } catch (IllegalAccessException e) {
                log.error(key + "设置的Class文件[" + pmm.get("Class") + "]实例化出错", e);
            } catch (ClassNotFoundException e) {
                log.error(key + "设置的Class文件[" + pmm.get("Class") + "]不存在");
            } catch (Exception ex) {
                log.error(key + "设置的Class文件[" + pmm.get("Class") + "]实例化出错", ex);
            }
            // Every failure path above leaves task null, so one bad Class stops the loop and
            // discards the whole file.
            if (task == null) {
                log.error("配置文件错误，请检查");
                isOK = false;
                break;
            }
            //将元素放入循环对象
            tls.add(task);
            pls.add(period);
            delayls.add(delay);
            tnls.add(key);
            //获取登陆用户信息
            LoginUser loginUser = new LoginUser(pmm.get("LoginID"), pmm.get("LoginName"), true, null, null);
            userls.add(loginUser);
            //获取数据库连接配置
            dbls.add(getJDBC(pmm.get("JDBC"), loginUser));
        }
        // Also null when every task entry lacked Class.
        if (!isOK || tls.size() <= 0) return null;
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("Task", tls);
        result.put("TaskPeriod", pls);
        result.put("TaskDelay", delayls);
        result.put("TaskKey", tnls);
        // pm is stored whole, including entries without Class; runTask looks up each task's
        // settings by name.
        result.put("TaskParams", pm);
        result.put("TaskDB", dbls);
        result.put("TaskUser", userls);
        // Stays -1 when the file has no TaskGroupPeriod, which runTask treats as scheduling each
        // task on its own.
        result.put("TaskGroupPeriod", taskGroupPeriod);
        return result;
    }

    /**
     * 根据配置文件获取数据库的连接配置信息
     *
     * @param jdbcfiles 数据库配置文件
     * @param loginUser 登录人信息
     * @return 数据库连接配置信息
     */
    private static List<Object> getJDBC(String jdbcfiles, LoginUser loginUser) {
        // JDBC holds a comma-separated list of file names in the config folder, e.g.
        // "main.properties,report.properties".
        if (jdbcfiles == null || jdbcfiles.equals("")) return null;
        String[] jdbcfs = jdbcfiles.split(",");
        // Names are compared ignoring case but are not trimmed, so a space after a comma stops
        // that name from matching; names with no matching file are silently ignored.
        File[] fs = getConfigFiles(new FileFilter() {
            public boolean accept(File file) {
                boolean isfind = false;
                for (int i = 0; i < jdbcfs.length; i++) {
                    if (file.getName().equalsIgnoreCase(jdbcfs[i])) {
                        isfind = true;
                        break;
                    }
                }
                return isfind;
            }
        });
        // Returns null when none of the listed files exists, which leaves the task without a
        // database object.
        if (fs.length <= 0) return null;
        Properties[] ps = new Properties[fs.length];
        //获取所有的数据库的信息并放入properties对象
        for (int i = 0; i < fs.length; i++) {
            ps[i] = getProperties(fs[i]);
        }
        boolean isFindMain = false;
        int MainCount = 0;
        //循环properties对象，判断Main关键字是否存在
        for (int i = 0; i < ps.length; i++) {
            // All four Main keys must sit in the same file to count; the counter counts files, not
            // keys.
            if (ps[i].containsKey("Main.DriverClass") && ps[i].containsKey("Main.DBUrl") && ps[i].containsKey("Main.DBUser") && ps[i].containsKey("Main.DBPassword")) {
                isFindMain = true;
                MainCount++;
            }
        }
        if (!isFindMain) {
            throw new RuntimeExceptionHandler("数据库连接配置中必须要有主连接配置项，包括[Main.DriverClass,Main.DBUrl,Main.DBUser,Main.DBPassword]");
        }
        // Both no complete Main block and more than one are rejected; either exception leaves
        // createTask and stops main.
        if (MainCount > 1) {
            throw new RuntimeExceptionHandler("数据库连接配置中主连接配置项不能有多个，只能有一个");
        }
        //数据库配置信息放入Map集合
        Map<String, Properties> dbMap = new HashMap<String, Properties>();
        //循环处理信息的properties对象,将对象添加到Map中
        for (int i = 0; i < ps.length; i++) {
            // Each key is filed under the text before its suffix, e.g. "Report.DBUrl=..." goes
            // into dbMap["Report"] as DBUrl; keys with other suffixes are ignored. When two files
            // set the same field for the same name, the file processed later wins.
            Set<String> pkeys = ps[i].stringPropertyNames();
            for (Iterator<String> iterator = pkeys.iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                String kk;
                if (key.endsWith(".DriverClass")) {
                    kk = key.substring(0, key.length() - ".DriverClass".length());
                    getDBMapProperties(dbMap, kk).setProperty("DriverClass", ps[i].getProperty(key));
                }
                if (key.endsWith(".DBUrl")) {
                    kk = key.substring(0, key.length() - ".DBUrl".length());
                    getDBMapProperties(dbMap, kk).setProperty("DBUrl", ps[i].getProperty(key));
                }
                if (key.endsWith(".DBUser")) {
                    kk = key.substring(0, key.length() - ".DBUser".length());
                    getDBMapProperties(dbMap, kk).setProperty("DBUser", ps[i].getProperty(key));
                }
                if (key.endsWith(".DBPassword")) {
                    kk = key.substring(0, key.length() - ".DBPassword".length());
                    getDBMapProperties(dbMap, kk).setProperty("DBPassword", ps[i].getProperty(key));
                }
                if (key.endsWith(".DBSchema")) {
                    kk = key.substring(0, key.length() - ".DBSchema".length());
                    getDBMapProperties(dbMap, kk).setProperty("DBSchema", ps[i].getProperty(key));
                }
                if (key.endsWith(".AutoReconnect")) {
                    kk = key.substring(0, key.length() - ".AutoReconnect".length());
                    getDBMapProperties(dbMap, kk).setProperty("AutoReconnect", ps[i].getProperty(key));
                }
                if (key.endsWith(".CheckDBType")) {
                    kk = key.substring(0, key.length() - ".CheckDBType".length());
                    getDBMapProperties(dbMap, kk).setProperty("CheckDBType", ps[i].getProperty(key));
                }
            }
        }
        //生成主连接
        ActionResourceImpl mainRes = new ActionResourceImpl(loginUser, dbMap.get("Main"));
        Set<String> dbkey = dbMap.keySet();
        Map<String, ActionResource> map = new HashMap<String, ActionResource>();
        //生成辅连接
        for (Iterator<String> iterator = dbkey.iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            // Every other connection name becomes an auxiliary resource stored under that name.
            if (key.equals("Main")) continue;
            ActionResourceImpl res = new ActionResourceImpl(loginUser, dbMap.get(key));
            map.put(key, res);
        }
        // Index 0 holds the main resource; index 1, present only when auxiliary connections exist,
        // holds their map by name, and createDB tells the two shapes apart by the list size.
        List<Object> rls = new ArrayList<Object>();
        rls.add(mainRes);
        if (map.size() > 0) {
            rls.add(map);
        }
        return rls;
    }

    /**
     * 获得连接的properties对象
     *
     * @param dbMap 连接properties的集合
     * @param kk    连接名标识
     * @return 返回连接名标识的properties
     */
    private static Properties getDBMapProperties(Map<String, Properties> dbMap, String kk) {
        // Creates the entry on first use, so all suffix keys of one connection name fill one
        // shared Properties object.
        Properties pps = dbMap.get(kk);
        if (pps == null) {
            pps = new Properties();
            dbMap.put(kk, pps);
        }
        return pps;
    }

    /**
     * 创建数据库连接
     *
     * @param rls 数据库连接信息
     * @return 数据库连接执行接口对象
     */
    private static DBEntranceInterface createDB(List<Object> rls) {
        // Called on each run, so every execution gets a new wrapper around the resource objects
        // that were built once at startup.
        if (rls == null) return null;
        // Two elements mean auxiliary connections exist; each one is wrapped in the entity
        // package's DBAction and passed by name to the main DBAction.
        if (rls.size() == 2) {
            Map<String, belvorix.entity.DBEntranceInterface> map = new HashMap<String, belvorix.entity.DBEntranceInterface>();
            Map<String, ActionResource> rsmap = (Map<String, ActionResource>) rls.get(1);
            Set<String> keys = rsmap.keySet();
            for (String key : keys) {
                map.put(key, new DBAction(rsmap.get(key)));
            }
            return new belvorix.handlerProcess.DBAction((ActionResourceImpl) rls.get(0), map);
        } else return new belvorix.handlerProcess.DBAction((ActionResourceImpl) rls.get(0));
    }

    /**
     * 运行所有的任务
     *
     * @param timerKey        这一批任务的key
     * @param tls             所有任务实例的集合
     * @param pm              配置信息的集合
     * @param delayls         延迟的配置信息集合
     * @param pls             每一个任务的频率的集合
     * @param tnls            任务名集合
     * @param dbls            数据库连接配置信息集合
     * @param userls          登陆人员信息
     * @param taskGroupPeriod 任务组的频率
     */
    private static void runTask(final String timerKey, final List<BusinessLogicalInterface> tls, final Map<String, Map<String, String>> pm, List<String> delayls, List<Integer> pls, final List<String> tnls, final List<List<Object>> dbls, final List<LoginUser> userls, int taskGroupPeriod) {
        // At most one Timer per call, so all timed tasks of one file share one background thread
        // and run one after another; it is created only when something needs scheduling.
        Timer timer = null;
        //如果任务组的频率不大于0,则按单项任务执行
        if (taskGroupPeriod <= 0) {
            for (int i = 0; i < tls.size(); i++) {
                //如果任务频率等于-1,则任务直接运行，不放入定时器
                if (pls.get(i) == -1) {
                    //如果频率设置为-1则任务直接执行一次
                    final BusinessLogicalInterface task = tls.get(i);
                    final Map<String, String> params = pm.get(tnls.get(i));
                    final String taskname = "[" + timerKey + "]" + tnls.get(i);
                    final List<Object> db = dbls.get(i);
                    final LoginUser loginUser = userls.get(i);
                    try {
                        log.info(taskname + "开始运行");
                        task.process(params, createDB(db), loginUser);
                        log.info(taskname + "结束运行");
                    } catch (Exception ex) {
                        // Exceptions are logged and swallowed, so the remaining tasks still run.
                        log.error(taskname + "错误:", ex);
                    }
                } else {
                    //如果任务频率不为-1,则任务放入定时器按频率执行
                    final BusinessLogicalInterface task = tls.get(i);
                    final Map<String, String> params = pm.get(tnls.get(i));
                    final String taskname = "[" + timerKey + "]" + tnls.get(i);
                    final List<Object> db = dbls.get(i);
                    final LoginUser loginUser = userls.get(i);
                    int delay = 0;
                    Date delayDate = null;
                    String delayStr = delayls.get(i);
                    if (!delayStr.equals("0")) {
                        // A plain number is the delay in milliseconds before the first run; any
                        // other value has already matched HH:MM:SS in createTask.
                        if (delayStr.matches("^[0-9]*[1-9][0-9]*$")) {
                            delay = Integer.valueOf(delayStr);
                        } else {
                            String[] delayTime = delayStr.split(":");
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(delayTime[0]));
                            cal.set(Calendar.MINUTE, Integer.valueOf(delayTime[1]));
                            cal.set(Calendar.SECOND, Integer.valueOf(delayTime[2]));
                            delayDate = cal.getTime();
                            // A clock time that has already passed today moves to tomorrow: with
                            // "08:30:00" at 10:00, the first run is tomorrow at 08:30, then
                            // repeats every Period milliseconds.
                            if (delayDate.before(new Date())) {
                                Calendar cal1 = Calendar.getInstance();
                                cal1.add(Calendar.DAY_OF_YEAR, 1);
                                cal1.set(Calendar.HOUR_OF_DAY, Integer.valueOf(delayTime[0]));
                                cal1.set(Calendar.MINUTE, Integer.valueOf(delayTime[1]));
                                cal1.set(Calendar.SECOND, Integer.valueOf(delayTime[2]));
                                delayDate = cal1.getTime();
                            }
                        }

                    }
                    //将任务放入定时器
                    if (timer == null) timer = new Timer();
                    if (delayDate == null) {
                        // Scheduling with a period is fixed-delay: each run is timed from the
                        // actual start of the previous one, so a run that lags pushes later runs
                        // back.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    log.info(taskname + "开始运行");
                                    DBEntranceInterface actionDB = createDB(db);
                                    log.info(taskname + "已经创建好数据库连接对象,开始运行业务处理方法");
                                    task.process(params, actionDB, loginUser);
                                    log.info(taskname + "结束运行");
                                } catch (Exception ex) {
                                    log.error(taskname + "错误:", ex);
                                }
                            }
                        }, delay, pls.get(i));
                    } else {
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    log.info(taskname + "开始运行");
                                    DBEntranceInterface actionDB = createDB(db);
                                    log.info(taskname + "已经创建好数据库连接对象,开始运行业务处理方法");
                                    task.process(params, actionDB, loginUser);
                                    log.info(taskname + "结束运行");
                                } catch (Exception ex) {
                                    log.error(taskname + "错误:", ex);
                                }
                            }
                        }, delayDate, pls.get(i));
                    }
                }
            }
        } else {
            //如果任务组的频率大于0,则循环所有的任务，放入同一个定时器
            //定时器
            if (timer == null) timer = new Timer();
            // Starts at once and repeats every taskGroupPeriod milliseconds, running all tasks of
            // the file in order inside one TimerTask; a failing task is logged and the next one
            // still runs.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    for (int i = 0; i < tls.size(); i++) {
                        final BusinessLogicalInterface task = tls.get(i);
                        final Map<String, String> params = pm.get(tnls.get(i));
                        final String taskname = "[" + timerKey + "]" + tnls.get(i);
                        final List<Object> db = dbls.get(i);
                        final LoginUser loginUser = userls.get(i);
                        try {
                            log.info(taskname + "开始运行");
                            task.process(params, createDB(db), loginUser);
                            log.info(taskname + "结束运行");
                        } catch (Exception ex) {
                            log.error(taskname + "错误:", ex);
                        }
                    }
                }
            }, 0, taskGroupPeriod);
        }
    }

}

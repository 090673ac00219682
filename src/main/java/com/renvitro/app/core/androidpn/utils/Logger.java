/*
 * Writes debug text to logcat and, asynchronously, to a per-day text file, and offers static
 * helpers that read network state and the device IP address. All output is gated by isOpen, which
 * is taken from Config.DEBUG. One static Logger and LogerInner pair is shared, and asking for a
 * different name builds a new pair, so the tag and the file name follow the most recent caller.
 * Each output call hands its text to LogerInner.submitMsg, which queues it and starts a writer
 * thread only when no writer is running. That thread drains the queue into the file, reopens the
 * file when the day changes, and closes it once the queue is empty.
 */
package com.renvitro.app.core.androidpn.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

public class Logger {

    public static final String NET_TYPE_MOBILE = "MOBILE";
    public static final String NET_TYPE_WIFI = "WIFI";
    public static final String NET_TYPE_NO_NETWORK = "no_network";
    public static final String IP_DEFAULT = "0.0.0.0";
    /**
     * The static print methods call through this field, so getInstance must have run before print
     * whenever isOpen is true.
     */
    private static Logger logger;
    /**
     * The name is shared by every caller; the output overloads that take a name parameter shadow
     * it for that call only.
     */
    private static String logerName = "";
    private static LogerInner logerInner;
    protected static boolean isOpen = Config.DEBUG;

    public static synchronized void print(String msg) {
        if (isOpen) {
            logger.output(msg);
        }
    }

    public static synchronized void print(String msg, Exception e) {
        if (isOpen) {
            logger.output(msg, e);
        }
    }

    /**
     * Both static fields are overwritten. Lines already queued in the previous LogerInner are
     * still written by that writer's own thread, into its own file.
     */
    private Logger(String name) {
        logerName = name;
        logerInner = new LogerInner(logerName);
    }

    /**
     * The instance is rebuilt whenever the last name asked for was not "Logger". For example,
     * getInstance("Push") followed by getInstance() creates two instances, each with a fresh file
     * writer.
     */
    public static Logger getInstance() {
        if (logger == null || !logerName.equals("Logger")) {
            logerName = "Logger";
            logger = new Logger(logerName);
        }
        return logger;
    }


    public static Logger getInstance(String name) {

        if (logger == null || !logerName.equals(name)) {
            logerName = name;
            logger = new Logger(name);
        }

        return logger;
    }


    /**
     * The logcat tag and the file prefix are both the shared static name.
     */
    public synchronized void output(String msg) {
        if (isOpen) {
            Log.i(logerName, msg);
            logerInner.submitMsg(logerName + " " + msg);
        }
    }


    /**
     * The caller's tag is used for logcat and as the line prefix. The line still goes to the
     * shared writer, whose file is named after the static name.
     */
    public synchronized void output(String logerName, String msg) {
        if (isOpen) {
            Log.i(logerName, msg);
            logerInner.submitMsg(logerName + " " + msg);
        }
    }

    /**
     * The exception must not be null, since e.getClass() is read. A null localized message is
     * appended as the text "null". Each stack frame becomes its own tab-indented " at" line.
     */
    public synchronized void output(String msg, Exception e) {
        if (isOpen) {
            Log.i(logerName, msg, e);
            StringBuffer buf = new StringBuffer();
            buf.append(logerName + " : ").append(msg).append("\n");
            buf.append(e.getClass()).append(" : ");
            buf.append(e.getLocalizedMessage());
            buf.append("\n");
            StackTraceElement[] stack = e.getStackTrace();
            for (StackTraceElement trace : stack) {
                buf.append("\t at ").append(trace.toString()).append("\n");
            }

            logerInner.submitMsg(buf.toString());
        }
    }

    public synchronized void output(String logerName, String msg, Exception e) {
        if (isOpen) {
            Log.i(logerName, msg, e);
            StringBuffer buf = new StringBuffer();
            buf.append(logerName + " : ").append(msg).append("\n");
            buf.append(e.getClass()).append(" : ");
            buf.append(e.getLocalizedMessage());
            buf.append("\n");
            StackTraceElement[] stack = e.getStackTrace();
            for (StackTraceElement trace : stack) {
                buf.append("\t at ").append(trace.toString()).append("\n");
            }

            logerInner.submitMsg(buf.toString());
        }

    }
    public void printCurrentMemory(){
        if (isOpen) {
            StringBuilder logs=new StringBuilder();
            // Integer division by 1024 truncates to whole kilobytes; for example, 1535 bytes is
            // reported as 1 kb.
            long freeMemory=Runtime.getRuntime().freeMemory()/1024;
            long totalMemory=Runtime.getRuntime().totalMemory()/1024;
            long maxMemory=Runtime.getRuntime().maxMemory()/1024;

            logs.append("\t[Memory_free]: ").append(freeMemory).append(" kb");
            logs.append("\t[Memory_total]: ").append(totalMemory).append(" kb");
            logs.append("\t[Memory_max]: ").append(maxMemory).append(" kb");
            Log.i(logerName, logs.toString());
            logerInner.submitMsg(logerName + " " + logs.toString());
        }

    }

    public void printCurrentMemory(String logerName){
        if (isOpen) {
            StringBuilder logs=new StringBuilder();
            long freeMemory=Runtime.getRuntime().freeMemory()/1024;
            long totalMemory=Runtime.getRuntime().totalMemory()/1024;
            long maxMemory=Runtime.getRuntime().maxMemory()/1024;

            logs.append("\t[Memory_free]: ").append(freeMemory).append(" kb");
            logs.append("\t[Memory_total]: ").append(totalMemory).append(" kb");
            logs.append("\t[Memory_max]: ").append(maxMemory).append(" kb");
            Log.i(logerName, logs.toString());
            logerInner.submitMsg(logerName + " " + logs.toString());
        }

    }

    /**
     * Holds a queue of pending lines and writes them on a background thread. runFlag records
     * whether that thread is active, and it is only read and cleared under the list lock.
     */
    static class LogerInner implements Runnable {

        private String logerName = "Logger";
        private List<String> printOutList = new ArrayList<String>();
        private FileOutputStream fos = null;
        private PrintStream print = null;
        private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        private boolean runFlag = false;
        /**
         * Holds the day of year of the currently open file; printToFile compares against it to
         * detect a day change.
         */
        private int currDay = -1;

        public LogerInner() {

        }

        public LogerInner(String logerName) {
            this.logerName = logerName;
        }

        /**
         * The file name is the yyyy-MM-dd date followed directly by the logger name and ".txt",
         * opened in append mode with auto-flush. If opening fails, print stays null and
         * printToFile writes nothing until a later reopen succeeds.
         */
        private void initPrint() {
            Calendar date = Calendar.getInstance();
            currDay = date.get(Calendar.DAY_OF_YEAR);
            DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd");
            String fileName = new String(dfm.format(date.getTime()) + logerName + ".txt");
            String path = null;

            try {
                // An open stream is closed first, so reopening at a day change does not leave the
                // old file open.
                if (print != null) {
                    this.close();
                }
                path = Constants.LOG_EXACTLY_SAVE_PATH_IN_SDCARD;
                File dir = new File(path);
                if (!dir.exists()){
                    // mkdir creates only the last directory level of the path.
                    dir.mkdir();
                }
                fos = new FileOutputStream(path + "/" + fileName, true);
                print = new PrintStream(fos, true);
            } catch (Exception e) {
                if (isOpen) {
                    Log.e("Logger", "[LogerInner] 未能打开文件:" + path + " 文件名：" + fileName + " 异常描述:" + e.getLocalizedMessage());
                }
                if (print != null) {
                    this.close();
                }
            }
        }

        /**
         * Both references are set to null, so calling close again, or printing after it, does
         * nothing.
         */
        private void close() {
            if (print != null) {
                print.flush();
                print.close();
            }
            print = null;
            try {
                if (fos != null) {
                    fos.close();
                }
                fos = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * A new thread starts only when the queue is empty and no writer is running; otherwise the
         * running writer picks the line up. Because this check and the writer's shutdown share the
         * list lock, a line submitted during shutdown is either drained or triggers a new thread.
         */
        protected synchronized void submitMsg(String msg) {
            synchronized (printOutList) {
                if (printOutList != null && printOutList.isEmpty() && !runFlag) {
                    printOutList.add(msg);
                    runFlag = true;
                    new Thread(this).start();
                } else {
                    printOutList.add(msg);
                }
            }
        }

        @Override
        public void run() {
            try {
                // The file is reopened each time a writer thread starts, because the previous
                // thread closed it when the queue emptied.
                this.initPrint();
                while (true) {
                    synchronized (printOutList) {
                        if (printOutList.isEmpty()) {
                            this.close();
                            runFlag = false;
                            break;
                        }
                    }
                    runMethod();
                }
            } catch (Exception e) {
                Log.e("Logger", "[LogerInner] < warn > thread error : " + e.getLocalizedMessage());
                if (runFlag) {
                    Log.e("Logger", "[LogerInner] 线程强制中断 " + e.getLocalizedMessage());
                    new Thread(this).start();
                }
            }
        }

        /**
         * The head line is taken under the lock but written outside it, so submitters are not
         * blocked by file I/O.
         */
        private void runMethod() throws Exception {
            String line;
            synchronized (printOutList) {
                line = printOutList.remove(0);
            }
            if (line != null) {
                printToFile(line);
            }
        }

        private void printToFile(String line) {
            Calendar date = Calendar.getInstance();
            int day = date.get(Calendar.DAY_OF_YEAR);
            // Only the day of year is compared, so the first line after midnight reopens the file
            // under the new date's name.
            if (day != currDay) {
                this.initPrint();
            }
            if (print != null) {
                // Each line is written as ">>> " plus a millisecond timestamp, " -- " and the
                // message.
                print.println(">>> " + format.format(date.getTime()) + " -- " + line);
                print.flush();
            }
        }
    }

    /**
     * Returns false when there is no active network; otherwise it returns whether that network is
     * available.
     */
    public static boolean isConnectInternet(Context mContext) {

        ConnectivityManager conManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo != null) { // 注意，这个判断一定要的哦，要不然会出错
            return networkInfo.isAvailable();
        }
        return false;
    }

    /**
     * Returns true only for a connected active Wi-Fi network. When no network is active the type
     * stays -1, so info is never dereferenced.
     */
    public static boolean isConnectWifi(Context mContext) {
        ConnectivityManager mConnectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        int netType = -1;
        if (info != null) {
            netType = info.getType();
        }
        if (netType == ConnectivityManager.TYPE_WIFI) { //WIFI
            return info.isConnected();
        } else if (netType == ConnectivityManager.TYPE_MOBILE) { //MOBILE
            return false;
        }
        return false;
    }

    /**
     * Maps TelephonyManager network-type constants to readable names; any value not listed yields
     * "unknown".
     */
    public static String getNetTypeName(int pNetType) {

        String netTypeName = "unknown";
        switch (pNetType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                netTypeName = "unknown";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                netTypeName = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                netTypeName = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                netTypeName = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                netTypeName = "CDMA: Either IS95A or IS95B";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                netTypeName = "EVDO revision 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                netTypeName = "EVDO revision A";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                netTypeName = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                netTypeName = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                netTypeName = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                netTypeName = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                netTypeName = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                netTypeName = "EVDO revision B";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                netTypeName = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                netTypeName = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                netTypeName = "HSPA+";
                break;
            default:
                netTypeName = "unknown";

        }
        return netTypeName;
    }

    /**
     * 获取ip
     *
     * @return
     */
    public static String getIPAddress() {
        // Returns the host address of the first non-loopback address in interface enumeration
        // order, which may be an IPv6 address. IP_DEFAULT is returned when none is found or a
        // SocketException occurs.
        String ipaddress = IP_DEFAULT;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            NetworkInterface intf;
            InetAddress inetAddress;
            while (en.hasMoreElements()) {
                intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {

        }
        return ipaddress;
    }

    /**
     * 获取网络类型
     *
     * @param mContext
     * @return
     */
    public static String getConnTypeName(Context mContext) {
        // The no-network text equals NET_TYPE_NO_NETWORK; otherwise the platform's type name, such
        // as "WIFI" or "MOBILE", is returned.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo == null ? "no_network" : networkInfo.getTypeName();
    }




}

/*
 * Runs local bitmap requests one at a time on a background thread, through one lazily created
 * shared instance. addRequest pushes onto the front of the list, so the newest request is served
 * first. It skips a request equal to one already queued and starts a worker when none is marked
 * running. The worker drains the list and exits once it is empty.
 */
package com.renvitro.app.core.activity.gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于处理本地bitmap请求
 */
public class LocalRequest implements Runnable {


    private Thread thread;

    private List<Request> list;

    private boolean runFlag = false;

    private static LocalRequest instance;

    private LocalRequest(List<Request> localRequest) {
        this.list = localRequest;
    }

    public static LocalRequest getInstance() {
        if (instance == null) {
            instance = new LocalRequest(new ArrayList<Request>());
        }
        return instance;
    }

    @Override
    public void run() {
        Request request = null;
        try {
            while (!list.isEmpty()) {
                synchronized (this) {
                    // The emptiness check repeats under the lock because stop may clear the list
                    // between the loop test and this removal.
                    request = list.isEmpty() ? null : list.remove(0);
                }
                if (request != null) {
                    try {
                        request.doRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            runFlag = false;
        } catch (Exception e) {
            e.printStackTrace();
            // A failing request is logged and dropped above; this path only handles a failure of
            // the loop itself, queuing the current request again and starting a new worker.
            if (request != null) {
                addRequest(request);
            }
            // 线程出现异常，需要重启
            new Thread(this).start();
        }
    }

    public synchronized void addRequest(Request request) {
        if (!list.contains(request)) {
            // A running worker picks up the new front entry. Otherwise the flag is set under the
            // lock before a new worker starts.
            if (!list.isEmpty() && runFlag) {
                list.add(0, request);
            } else {
                list.add(0, request);
                runFlag = true;
                thread = new Thread(this);
                thread.start();
            }
        }
    }

    /**
     * 退出取消所有请求
     */
    public synchronized void stop() {
        // A running worker exits once it finds the list empty. A request it has already taken
        // still completes.
        list.clear();
    }

}

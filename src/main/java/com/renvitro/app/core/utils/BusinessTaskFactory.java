/*
 * Lazily built singleton that maps an owner object's class name plus an int tag to a Runnable, so
 * put registers a task and create looks it up later.
 */
package com.renvitro.app.core.utils;

import java.util.HashMap;
import java.util.Map;

public class BusinessTaskFactory {
    private Map<String, Runnable> taskMap = new HashMap<>();
    public static BusinessTaskFactory taskFactory;

    public static BusinessTaskFactory getInstance() {
        if (taskFactory == null) {
            taskFactory = new BusinessTaskFactory();
        }
        return taskFactory;
    }

    public Runnable create(Object o, int taskTag) {
        // The key is the class name joined with the tag, e.g. class a.b.Foo with tag 3 gives
        // "a.b.Foo3"; an unknown key yields a Runnable that only logs, so create never returns
        // null.
        Runnable task = taskMap.get(o.getClass().getName() + taskTag);
        if (task == null) task = new Runnable() {
            @Override
            public void run() {
                ImuLog.i(BusinessTaskFactory.class.getName(), "not found key in BusinessTaskFactory");
            }
        };
        return task;
    }

    public void put(Object o, int taskTag, Runnable runnable) {
        taskMap.put(o.getClass().getName() + taskTag, runnable);
    }
}

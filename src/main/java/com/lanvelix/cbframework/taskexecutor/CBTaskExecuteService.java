/*
 * Runs tasks on named groups, falling back to the default cached thread pool, and keeps each
 * submitted task in a map keyed by its id until removeTask is called.
 */
package com.lanvelix.cbframework.taskexecutor;

import com.lanvelix.cbframework.log.CBLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * 任务执行服务：按任务组执行任务，并登记执行中的任务直到其结束
 */
public class CBTaskExecuteService {

    /**
     * 默认任务组
     */
    public static final String GROUP_DEFAULT = "default";

    private static final Map<String, CBTaskGroup> groups = new ConcurrentHashMap<String, CBTaskGroup>();

    private static final Map<String, CBTask<?>> tasks = new ConcurrentHashMap<String, CBTask<?>>();

    static {
        // Registered at class load, so the fallback group exists before any call; addTaskGroup
        // with "default" can replace it.
        groups.put(GROUP_DEFAULT, new CBTaskGroup(Executors.newCachedThreadPool()));
    }

    /**
     * 添加任务组，同名的组被替换
     */
    public static void addTaskGroup(String name, CBTaskGroup group) {
        groups.put(name, group);
    }

    /**
     * 在指定任务组中执行任务；未知的组使用默认组
     */
    public static void excute(String groupName, CBTask<?> task) {
        // Example: excute("io", t) with no "io" group, or with a null name, runs t on the default
        // group.
        CBTaskGroup group = groupName == null ? null : groups.get(groupName);
        if (group == null) {
            CBLogger.d("任务组不存在: " + groupName + "，使用默认组");
            group = groups.get(GROUP_DEFAULT);
        }
        // Registered before submission, so the task is listed even if it starts at once; a second
        // task with the same id replaces the first entry.
        tasks.put(task.getTaskId(), task);
        group.submit(task);
    }

    /**
     * 任务结束后移除登记
     */
    public static void removeTask(String taskId) {
        tasks.remove(taskId);
    }
}

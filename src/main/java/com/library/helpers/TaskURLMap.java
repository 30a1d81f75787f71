package com.library.helpers;

import java.util.ArrayList;

/**
 * The urls requested under one activity task id, so FeedManager can drop their callbacks.
 */
public class TaskURLMap {

    private int taskId;

    private ArrayList<String> arrLstUrl = new ArrayList<String>();

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public ArrayList<String> getArrLstUrl() {
        return arrLstUrl;
    }

}

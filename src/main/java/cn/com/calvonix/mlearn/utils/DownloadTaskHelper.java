package cn.com.calvonix.mlearn.utils;

import com.xckevin.download.DownloadTask;

/**
 * 创建{@link DownloadTask}的工具类
 */
public class DownloadTaskHelper {

    /**
     * 获取一个一般方式创建的任务
     * 
     * @param courseId 课程id
     * @param url 下载地址
     * @param name 任务名称
     * @param id 任务id
     * @return 任务对象
     */
    public static DownloadTask getSimpleTask(String courseId, String url, String name, String id) {
        // Only name, url, id and course id are set. Every other field keeps the DownloadTask
        // default.
        DownloadTask task = new DownloadTask();
        task.setName(name);
        task.setUrl(url);
        task.setId(id);
        task.setCourseId(courseId);
        return task;
    }
}

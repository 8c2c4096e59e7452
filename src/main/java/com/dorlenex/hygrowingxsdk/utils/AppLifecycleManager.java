/*
 * Keeps one process-wide record of which activities are currently resumed, so code without an
 * Activity reference, such as the notice dialog's button, can reach the foreground one. Once
 * register hooks the instance into the Application, onActivityResumed pushes each activity and
 * onActivityPaused removes it. The stack therefore holds an activity only between its resume and
 * its pause. The other callbacks only log. getTopActivity reads the last pushed entry, so it
 * depends on register having run and an activity being resumed.
 */
package com.dorlenex.hygrowingxsdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

/**
 * activity生命周期管理工具类
 */
public class AppLifecycleManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Ordered by resume time, so the last element is the most recently resumed activity that has
     * not yet paused. It holds strong references, which are released on pause.
     */
    private Stack<Activity> activityStack = new Stack<>();

    private AppLifecycleManager() {

    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        public static AppLifecycleManager instance = new AppLifecycleManager();
    }

    public static AppLifecycleManager getInstance() {
        return InstanceHolder.instance;
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void push(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Removes the first matching entry. Returns false if the activity was not in the stack, for
     * example when it resumed before register ran.
     */
    public boolean remove(Activity activity) {
        return activityStack.remove(activity);
    }

    /**
     * Stack.lastElement throws NoSuchElementException when the stack is empty, such as when no
     * activity is resumed or none has resumed since register.
     */
    public Activity getTopActivity() {
        return activityStack.lastElement();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.debug("ActivityLifecycleCallbacks", "onActivityCreated:" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.debug("ActivityLifecycleCallbacks", "onActivityStarted:" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug("ActivityLifecycleCallbacks", "onActivityResumed:" + activity.getClass().getSimpleName());
        push(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.debug("ActivityLifecycleCallbacks", "onActivityPaused:" + activity.getClass().getSimpleName());
        remove(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.debug("ActivityLifecycleCallbacks", "onActivityStopped:" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.debug("ActivityLifecycleCallbacks", "onActivitySaveInstanceState:" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.debug("ActivityLifecycleCallbacks", "onActivityDestroyed:" + activity.getClass().getSimpleName());
    }
}

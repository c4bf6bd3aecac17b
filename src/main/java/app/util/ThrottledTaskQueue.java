/*
 * A process-wide queue that runs at most five Runnables at once, each on its own new thread.
 * Pending tasks start in arrival order as running ones report back through onTaskFinished. A task
 * that never calls onTaskFinished keeps its slot.
 */
package app.util;

import java.util.ArrayList;

public class ThrottledTaskQueue {
	
 private static ThrottledTaskQueue instance;

 private ArrayList<Runnable> runningTasks = new ArrayList<Runnable>();
 private ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();

 public static ThrottledTaskQueue getInstance() { 
    if(instance==null) {
	    instance=new ThrottledTaskQueue();		
    }	
    return instance; 	
 }

 private void startNextTask() {
	synchronized(this) {
		if(pendingTasks.isEmpty())
		return;
		if(pendingTasks.size()>0) {
		Runnable task = pendingTasks.get(0);
		pendingTasks.remove(0);
		runningTasks.add(task);
		new Thread(task).start();
	    } 	
    }		
 }

 public synchronized void onTaskFinished(Runnable task) {
	runningTasks.remove(task);
	startNextTask();
 }
	
 public synchronized void enqueue(Runnable task) {
	pendingTasks.add(task);
    // With five tasks running, the new task waits in pendingTasks until a finished task frees a
    // slot.
    if (runningTasks.size() < 5){
	    startNextTask();	
	}  	
 }

}

/*
 * Part of the widget toolkit replacement in stubs/: the one thread on which widget events are
 * handled, with its queue of tasks.
 */
import java.util.Vector;

public class EventThread implements Runnable {
    private static EventThread instance = null;
    private final Vector queue = new Vector();
    private final Thread thread;

    private EventThread() {
        thread = new Thread(this, "EventThread");
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized EventThread getInstance() {
        if (instance == null) instance = new EventThread();
        return instance;
    }

    public boolean isEventThread() {
        return Thread.currentThread() == thread;
    }

    /** Runs the task on the event thread after those already queued. */
    public synchronized void invokeLater(Runnable task) {
        queue.addElement(task);
        notifyAll();
    }

    /** Like invokeLater, but a task that is already waiting is not queued twice. */
    public synchronized void invokeDeferred(Runnable task) {
        if (!queue.contains(task)) invokeLater(task);
    }

    public void run() {
        while (true) {
            Runnable task;
            synchronized (this) {
                while (queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                task = (Runnable) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}

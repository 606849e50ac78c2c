/*
 * Keeps a list of listener objects and delivers span start and end, command, alert and message
 * notifications to them on the thread that EventThread.getInstance() reports as the event thread.
 * Each fire method copies the listener list into an array typed for its notification. On the event
 * thread it calls those listeners at once; otherwise it passes the array and arguments through the
 * shared pendingListeners and pendingArgs fields to a Runnable, queued with invokeLater, or to the
 * reusable flushTask, queued with invokeDeferred when deferred is set. The queued task chooses a
 * static dispatch method by the array's runtime type, and each dispatch method forwards to a
 * private notify loop.
 */
import java.util.Vector;

public final class EventDispatcher {

    /**
     * Created lazily by the first addListener; stays null until then, and every fire method treats
     * null and empty alike by doing nothing.
     */
    private Vector listeners;
    /**
     * Hand-off slots between a fire method and the task it queues: the typed listener array and
     * its arguments (an int[2], a Symbol, an Alert, or an Object[] of message and data).
     */
    private Object[] pendingListeners;
    private Object pendingArgs;
    /**
     * Selects how off-thread fires are queued: when true, the shared flushTask goes through
     * invokeDeferred; when false, a new task goes through invokeLater.
     */
    private boolean deferred = false;
    /**
     * One task object reused for every deferred fire; unlike the per-call tasks, in deferred mode
     * it reads the pending fields when it runs instead of when it is created.
     */
    private final Runnable flushTask = new Runnable() {
        private Object[] pending;
        private Object args;

        {
            // outside deferred mode the pending data is captured when the task is created
            if (!EventDispatcher.this.deferred) {
                this.args = EventDispatcher.this.pendingArgs;
                this.pending = EventDispatcher.this.pendingListeners;
            }
        }

        // Refuses to run anywhere but the event thread, so calling run directly from another
        // thread throws IllegalStateException instead of notifying listeners.
        public  void run() {
            if (!EventThread.getInstance().isEventThread()) {
                throw new IllegalStateException("This method should not be invoked by external code!");
            } else {
                if (EventDispatcher.this.deferred) {
                    this.args = EventDispatcher.this.pendingArgs;
                    this.pending = EventDispatcher.this.pendingListeners;
                }

                // The branch is chosen by the runtime type of the array, which is the type the
                // fire method allocated its snapshot with; for example, new SpanListener[n] takes
                // the span branch, and the int[] is then read as two values.
                if (this.pending instanceof ConsumableEventListener[]) {
                    EventDispatcher.dispatchEvent(EventDispatcher.this, (ConsumableEventListener[]) this.pending, (Symbol) this.args);
                } else if (this.pending instanceof AlertListener[]) {
                    EventDispatcher.dispatchAlert(EventDispatcher.this, (AlertListener[]) this.pending, (Alert) this.args);
                } else if (this.pending instanceof SpanListener[]) {
                    int[] range = (int[]) this.args;
                    EventDispatcher.dispatchSpanStart(EventDispatcher.this, (SpanListener[]) this.pending, range[0], range[1]);
                } else if (this.pending instanceof SpanListener[]) {
                    int[] range = (int[]) this.args;
                    EventDispatcher.dispatchSpanEnd(EventDispatcher.this, (SpanListener[]) this.pending, range[0], range[1]);
                } else if (this.pending instanceof Alert[]) {
                    Object[] messageArgs = (Object[]) this.args;
                    EventDispatcher.dispatchMessage(EventDispatcher.this, (Alert[]) this.pending, (String) messageArgs[0], (MessageData) messageArgs[1]);
                    // After a message dispatch, the shared slots are cleared so that the delivered
                    // listeners and arguments are not kept reachable from the dispatcher.
                    EventDispatcher.this.pendingArgs = null;
                    EventDispatcher.this.pendingListeners = null;
                }

            }
        }
    };
    /**
     * Static, so one value applies to every dispatcher; fireMessage queues work from other threads
     * only while it is true.
     */
    private static boolean immediate = false;

    /**
     * Listeners are compared with contains, which uses equals, so adding an equal listener twice
     * keeps a single entry and notifies it once.
     */
    public final synchronized void addListener(Object listener) {
        if (this.listeners == null) {
            this.listeners = new Vector();
        }

        if (!this.listeners.contains(listener)) {
            this.listeners.addElement(listener);
        }

    }

    /**
     * Removing before any listener has been added, or removing one that is absent, leaves the list
     * unchanged.
     */
    public final synchronized void removeListener(Object listener) {
        if (this.listeners != null) {
            this.listeners.removeElement(listener);
        }

    }

    /**
     * Holds the instance lock for the whole call, so adds, removes and other fires wait until the
     * snapshot is taken and any task is queued.
     */
    public final synchronized void fireSpanStart(int first, int second) {
        SpanListener[] snapshot;
        // Each fire call holds the lock throughout, so no other call can take or clear the
        // pending fields between their assignment and the task that copies them.
        if (this.listeners != null && this.listeners.size() != 0) {
            synchronized (this) {
                // Each entry is cast to SpanListener, so every registered listener must implement
                // it; any other listener makes this throw ClassCastException before anything is
                // notified.
                snapshot = new SpanListener[this.listeners.size()];

                for (int i = 0; i < snapshot.length; ++i) {
                    snapshot[i] = (SpanListener) this.listeners.elementAt(i);
                }
            }

            // On the event thread the listeners run synchronously inside this call, while the lock
            // is still held, rather than being queued.
            if (EventThread.getInstance().isEventThread()) {
                notifySpanStart(snapshot, second, first);
            } else {
                this.pendingListeners = snapshot;
                this.pendingArgs = new int[]{second, first};
                // In deferred mode, each fire queues the same flushTask object, which takes
                // whatever the pending fields hold at the moment it runs.
                if (this.deferred) {
                    EventThread.getInstance().invokeDeferred(this.flushTask);
                } else {
                    // Constructing the task copies the snapshot and arguments into its own fields,
                    // so resetting the shared slots after this call leaves the queued task with
                    // its own references.
                    EventThread.getInstance().invokeLater(new Runnable() {
                        private Object[] pending;
                        private Object args;

                        {
                            if (!EventDispatcher.this.deferred) {
                                this.args = EventDispatcher.this.pendingArgs;
                                this.pending = EventDispatcher.this.pendingListeners;
                            }
                        }

                        public  void run() {
                            if (!EventThread.getInstance().isEventThread()) {
                                throw new IllegalStateException("This method should not be invoked by external code!");
                            } else {
                                if (EventDispatcher.this.deferred) {
                                    this.args = EventDispatcher.this.pendingArgs;
                                    this.pending = EventDispatcher.this.pendingListeners;
                                }

                                if (this.pending instanceof ConsumableEventListener[]) {
                                    EventDispatcher.dispatchEvent(EventDispatcher.this, (ConsumableEventListener[]) this.pending, (Symbol) this.args);
                                } else if (this.pending instanceof AlertListener[]) {
                                    EventDispatcher.dispatchAlert(EventDispatcher.this, (AlertListener[]) this.pending, (Alert) this.args);
                                } else if (this.pending instanceof SpanListener[]) {
                                    int[] range = (int[]) this.args;
                                    EventDispatcher.dispatchSpanStart(EventDispatcher.this, (SpanListener[]) this.pending, range[0], range[1]);
                                } else if (this.pending instanceof SpanListener[]) {
                                    int[] range = (int[]) this.args;
                                    EventDispatcher.dispatchSpanEnd(EventDispatcher.this, (SpanListener[]) this.pending, range[0], range[1]);
                                } else if (this.pending instanceof Alert[]) {
                                    Object[] messageArgs = (Object[]) this.args;
                                    EventDispatcher.dispatchMessage(EventDispatcher.this, (Alert[]) this.pending, (String) messageArgs[0], (MessageData) messageArgs[1]);
                                    EventDispatcher.this.pendingArgs = null;
                                    EventDispatcher.this.pendingListeners = null;
                                }

                            }
                        }
                    });
                }

                // The slots are emptied before the lock is released, so no other fire method ever
                // finds the previous call's listeners or arguments in them.
                this.pendingListeners = null;
                this.pendingArgs = null;
            }
        }
    }

    /**
     * Off the event thread, this does nothing unless the static immediate flag is set; on the
     * event thread, every listener's onMessage is called directly.
     */
    public final synchronized void fireMessage(String message, MessageData data) {
        Alert[] snapshot;
        if (this.listeners != null && this.listeners.size() != 0) {
            synchronized (this) {
                snapshot = new Alert[this.listeners.size()];

                for (int i = 0; i < snapshot.length; ++i) {
                    // Each listener is cast to Alert here, so every registered listener must be an
                    // Alert or the cast throws ClassCastException.
                    snapshot[i] = (Alert) this.listeners.elementAt(i);
                }
            }

            if (EventThread.getInstance().isEventThread()) {
                notifyMessage(snapshot, message, data);
            } else {
                if (immediate) {
                    this.pendingListeners = snapshot;
                    this.pendingArgs = new Object[]{message, data};
                    EventThread.getInstance().invokeLater(new Runnable() {
                        private Object[] pending;
                        private Object args;

                        {
                            if (!EventDispatcher.this.deferred) {
                                this.args = EventDispatcher.this.pendingArgs;
                                this.pending = EventDispatcher.this.pendingListeners;
                            }
                        }

                        public  void run() {
                            if (!EventThread.getInstance().isEventThread()) {
                                throw new IllegalStateException("This method should not be invoked by external code!");
                            } else {
                                if (EventDispatcher.this.deferred) {
                                    this.args = EventDispatcher.this.pendingArgs;
                                    this.pending = EventDispatcher.this.pendingListeners;
                                }

                                if (this.pending instanceof ConsumableEventListener[]) {
                                    EventDispatcher.dispatchEvent(EventDispatcher.this, (ConsumableEventListener[]) this.pending, (Symbol) this.args);
                                } else if (this.pending instanceof AlertListener[]) {
                                    EventDispatcher.dispatchAlert(EventDispatcher.this, (AlertListener[]) this.pending, (Alert) this.args);
                                } else if (this.pending instanceof SpanListener[]) {
                                    int[] range = (int[]) this.args;
                                    EventDispatcher.dispatchSpanStart(EventDispatcher.this, (SpanListener[]) this.pending, range[0], range[1]);
                                } else if (this.pending instanceof SpanListener[]) {
                                    int[] range = (int[]) this.args;
                                    EventDispatcher.dispatchSpanEnd(EventDispatcher.this, (SpanListener[]) this.pending, range[0], range[1]);
                                } else if (this.pending instanceof Alert[]) {
                                    Object[] messageArgs = (Object[]) this.args;
                                    EventDispatcher.dispatchMessage(EventDispatcher.this, (Alert[]) this.pending, (String) messageArgs[0], (MessageData) messageArgs[1]);
                                    // The slots are cleared under the dispatcher's lock because
                                    // this runs on the event thread while fire methods may be
                                    // writing the same fields from other threads.
                                    synchronized (EventDispatcher.this) {
                                        EventDispatcher.this.pendingArgs = null;
                                        EventDispatcher.this.pendingListeners = null;
                                    }
                                }

                            }
                        }
                    });
                    this.pendingListeners = null;
                    this.pendingArgs = null;
                }
            }
        }
    }

    /**
     * Calls listeners in registration order as captured in the snapshot; listeners added or
     * removed during the loop do not affect it.
     */
    private static void notifySpanStart(SpanListener[] listeners, int first, int second) {
        for (int i = 0; i < listeners.length; ++i) {
            listeners[i].onSpanStart(first, second);
        }

    }

    private static void notifyMessage(Alert[] listeners, String message, MessageData data) {
        for (int i = 0; i < listeners.length; ++i) {
            listeners[i].onMessage(message, data);
        }

    }

    private static void notifySpanEnd(SpanListener[] listeners, int first, int second) {
        for (int i = 0; i < listeners.length; ++i) {
            listeners[i].onSpanEnd(first, second);
        }

    }

    /**
     * Hands a Symbol to each ConsumableEventListener, using the same snapshot, direct-call and
     * queueing steps as the other fire methods.
     */
    public final synchronized void fireEvent(Symbol event) {
        ConsumableEventListener[] snapshot;
        if (this.listeners != null && this.listeners.size() != 0) {
            synchronized (this) {
                snapshot = new ConsumableEventListener[this.listeners.size()];

                for (int i = 0; i < snapshot.length; ++i) {
                    // Every registered listener must implement ConsumableEventListener for this
                    // cast to succeed.
                    snapshot[i] = (ConsumableEventListener) this.listeners.elementAt(i);
                }
            }

            if (EventThread.getInstance().isEventThread()) {
                notifyEvent(snapshot, event);
            } else {
                this.pendingListeners = snapshot;
                this.pendingArgs = event;
                if (this.deferred) {
                    EventThread.getInstance().invokeDeferred(this.flushTask);
                } else {
                    EventThread.getInstance().invokeLater(new Runnable() {
                        private Object[] pending;
                        private Object args;

                        {
                            if (!EventDispatcher.this.deferred) {
                                this.args = EventDispatcher.this.pendingArgs;
                                this.pending = EventDispatcher.this.pendingListeners;
                            }
                        }

                        public  void run() {
                            if (!EventThread.getInstance().isEventThread()) {
                                throw new IllegalStateException("This method should not be invoked by external code!");
                            } else {
                                if (EventDispatcher.this.deferred) {
                                    this.args = EventDispatcher.this.pendingArgs;
                                    this.pending = EventDispatcher.this.pendingListeners;
                                }

                                if (this.pending instanceof ConsumableEventListener[]) {
                                    EventDispatcher.dispatchEvent(EventDispatcher.this, (ConsumableEventListener[]) this.pending, (Symbol) this.args);
                                } else if (this.pending instanceof AlertListener[]) {
                                    EventDispatcher.dispatchAlert(EventDispatcher.this, (AlertListener[]) this.pending, (Alert) this.args);
                                } else if (this.pending instanceof SpanListener[]) {
                                    int[] range = (int[]) this.args;
                                    EventDispatcher.dispatchSpanStart(EventDispatcher.this, (SpanListener[]) this.pending, range[0], range[1]);
                                } else if (this.pending instanceof SpanListener[]) {
                                    int[] range = (int[]) this.args;
                                    EventDispatcher.dispatchSpanEnd(EventDispatcher.this, (SpanListener[]) this.pending, range[0], range[1]);
                                } else if (this.pending instanceof Alert[]) {
                                    Object[] messageArgs = (Object[]) this.args;
                                    EventDispatcher.dispatchMessage(EventDispatcher.this, (Alert[]) this.pending, (String) messageArgs[0], (MessageData) messageArgs[1]);
                                    EventDispatcher.this.pendingArgs = null;
                                    EventDispatcher.this.pendingListeners = null;
                                }

                            }
                        }
                    });
                }

                this.pendingListeners = null;
                this.pendingArgs = null;
            }
        }
    }

    /**
     * Passes first and second to the listeners in that order, both when calling them directly and
     * when storing them as the int[2] read by the queued task.
     */
    public final synchronized void fireSpanEnd(int first, int second) {
        SpanListener[] snapshot;
        if (this.listeners != null && this.listeners.size() != 0) {
            synchronized (this) {
                snapshot = new SpanListener[this.listeners.size()];

                for (int i = 0; i < snapshot.length; ++i) {
                    snapshot[i] = (SpanListener) this.listeners.elementAt(i);
                }
            }

            if (EventThread.getInstance().isEventThread()) {
                notifySpanEnd(snapshot, first, second);
            } else {
                this.pendingListeners = snapshot;
                this.pendingArgs = new int[]{first, second};
                if (this.deferred) {
                    EventThread.getInstance().invokeDeferred(this.flushTask);
                } else {
                    EventThread.getInstance().invokeLater(new Runnable() {
                        private Object[] pending;
                        private Object args;

                        {
                            if (!EventDispatcher.this.deferred) {
                                this.args = EventDispatcher.this.pendingArgs;
                                this.pending = EventDispatcher.this.pendingListeners;
                            }
                        }

                        public  void run() {
                            if (!EventThread.getInstance().isEventThread()) {
                                throw new IllegalStateException("This method should not be invoked by external code!");
                            } else {
                                if (EventDispatcher.this.deferred) {
                                    this.args = EventDispatcher.this.pendingArgs;
                                    this.pending = EventDispatcher.this.pendingListeners;
                                }

                                if (this.pending instanceof ConsumableEventListener[]) {
                                    EventDispatcher.dispatchEvent(EventDispatcher.this, (ConsumableEventListener[]) this.pending, (Symbol) this.args);
                                } else if (this.pending instanceof AlertListener[]) {
                                    EventDispatcher.dispatchAlert(EventDispatcher.this, (AlertListener[]) this.pending, (Alert) this.args);
                                } else if (this.pending instanceof SpanListener[]) {
                                    int[] range = (int[]) this.args;
                                    EventDispatcher.dispatchSpanEnd(EventDispatcher.this, (SpanListener[]) this.pending, range[0], range[1]);
                                } else if (this.pending instanceof SpanListener[]) {
                                    int[] range = (int[]) this.args;
                                    EventDispatcher.dispatchSpanEnd(EventDispatcher.this, (SpanListener[]) this.pending, range[0], range[1]);
                                } else if (this.pending instanceof Alert[]) {
                                    Object[] messageArgs = (Object[]) this.args;
                                    EventDispatcher.dispatchMessage(EventDispatcher.this, (Alert[]) this.pending, (String) messageArgs[0], (MessageData) messageArgs[1]);
                                    EventDispatcher.this.pendingArgs = null;
                                    EventDispatcher.this.pendingListeners = null;
                                }

                            }
                        }
                    });
                }

                this.pendingListeners = null;
                this.pendingArgs = null;
            }
        }
    }

    /**
     * Checks event.matched before each call, so once a listener sets it the remaining listeners
     * are skipped; for example, with three listeners where the second sets matched, the third is
     * never called.
     */
    private static void notifyEvent(ConsumableEventListener[] listeners, Symbol event) {
        for (int i = 0; i < listeners.length; ++i) {
            if (!event.matched) {
                listeners[i].onCommand(event);
            }
        }

    }

    /**
     * Sends an Alert to each AlertListener; whether listeners get onShown or onHidden depends on
     * the alert's state when notifyAlert runs, not when this method is called.
     */
    public final synchronized void fireAlert(Alert alert) {
        AlertListener[] snapshot;
        if (this.listeners != null && this.listeners.size() != 0) {
            synchronized (this) {
                snapshot = new AlertListener[this.listeners.size()];

                for (int i = 0; i < snapshot.length; ++i) {
                    // Every registered listener must implement AlertListener for this cast to
                    // succeed.
                    snapshot[i] = (AlertListener) this.listeners.elementAt(i);
                }
            }

            if (EventThread.getInstance().isEventThread()) {
                notifyAlert(snapshot, alert);
            } else {
                this.pendingListeners = snapshot;
                this.pendingArgs = alert;
                if (this.deferred) {
                    EventThread.getInstance().invokeDeferred(this.flushTask);
                } else {
                    EventThread.getInstance().invokeLater(new Runnable() {
                        private Object[] pending;
                        private Object args;

                        {
                            if (!EventDispatcher.this.deferred) {
                                this.args = EventDispatcher.this.pendingArgs;
                                this.pending = EventDispatcher.this.pendingListeners;
                            }
                        }

                        public  void run() {
                            if (!EventThread.getInstance().isEventThread()) {
                                throw new IllegalStateException("This method should not be invoked by external code!");
                            } else {
                                if (EventDispatcher.this.deferred) {
                                    this.args = EventDispatcher.this.pendingArgs;
                                    this.pending = EventDispatcher.this.pendingListeners;
                                }

                                if (this.pending instanceof ConsumableEventListener[]) {
                                    EventDispatcher.dispatchEvent(EventDispatcher.this, (ConsumableEventListener[]) this.pending, (Symbol) this.args);
                                } else if (this.pending instanceof AlertListener[]) {
                                    EventDispatcher.dispatchAlert(EventDispatcher.this, (AlertListener[]) this.pending, (Alert) this.args);
                                } else if (this.pending instanceof SpanListener[]) {
                                    int[] range = (int[]) this.args;
                                    EventDispatcher.dispatchSpanStart(EventDispatcher.this, (SpanListener[]) this.pending, range[0], range[1]);
                                } else if (this.pending instanceof SpanListener[]) {
                                    int[] range = (int[]) this.args;
                                    EventDispatcher.dispatchSpanEnd(EventDispatcher.this, (SpanListener[]) this.pending, range[0], range[1]);
                                } else if (this.pending instanceof Alert[]) {
                                    Object[] messageArgs = (Object[]) this.args;
                                    EventDispatcher.dispatchMessage(EventDispatcher.this, (Alert[]) this.pending, (String) messageArgs[0], (MessageData) messageArgs[1]);
                                    EventDispatcher.this.pendingArgs = null;
                                    EventDispatcher.this.pendingListeners = null;
                                }

                            }
                        }
                    });
                }

                this.pendingListeners = null;
                this.pendingArgs = null;
            }
        }
    }

    private static void notifyAlert(AlertListener[] listeners, Alert alertEvent) {
        // isShown is read once, and all listeners get the same callback: every one gets onShown,
        // or every one gets onHidden.
        if (alertEvent.isShown()) {
            for (int i = 0; i < listeners.length; ++i) {
                listeners[i].onShown(alertEvent);
            }
            return;
        }
        for (int i = 0; i < listeners.length; ++i) {
            listeners[i].onHidden(alertEvent);
        }

    }

    /**
     * Reads the flag without taking the instance lock.
     */
    public static boolean isDeferred(EventDispatcher instance) {
        return instance.deferred;
    }

    /**
     * Returns the shared slot as it stands; outside a fire call or a message task, it is normally
     * null because those reset it.
     */
    public static Object getPendingArgs(EventDispatcher instance) {
        return instance.pendingArgs;
    }

    public static Object[] getPendingListeners(EventDispatcher instance) {
        return instance.pendingListeners;
    }

    /**
     * @param eventDispatcher the event dispatcher
     * @param eventListeners the event listeners to notify
     * @param event the event to be dispatched
     */
    public static void dispatchEvent(EventDispatcher eventDispatcher, ConsumableEventListener[] eventListeners, Symbol event) {
        // Forwards to notifyEvent, so the matched check applies here too.
        notifyEvent(eventListeners, event);
    }

    /**
     * @param eventDispatcher the event dispatcher
     * @param alertListeners the alert listeners to notify
     * @param alertEvent the alert event to be dispatched
     */
    public static void dispatchAlert(EventDispatcher eventDispatcher, AlertListener[] alertListeners, Alert alertEvent) {
        // Forwards to notifyAlert, which picks onShown or onHidden from the alert's current state.
        notifyAlert(alertListeners, alertEvent);
    }

    /**
     * @param eventDispatcher the event dispatcher
     * @param spanListeners the span listeners to notify
     */
    public static void dispatchSpanStart(EventDispatcher eventDispatcher, SpanListener[] spanListeners, int startIndex, int endIndex) {
        // Passes startIndex and endIndex to notifySpanStart in the order received.
        notifySpanStart(spanListeners, startIndex, endIndex);
    }

    /**
     * @param eventDispatcher the event dispatcher
     * @param spanListeners the span listeners to notify
     */
    public static void dispatchSpanEnd(EventDispatcher eventDispatcher, SpanListener[] spanListeners, int startIndex, int endIndex) {
        // Passes startIndex and endIndex to notifySpanEnd in the order received.
        notifySpanEnd(spanListeners, startIndex, endIndex);
    }

    /**
     * Forwards to notifyMessage, calling onMessage on each element of the array.
     */
    public static void dispatchMessage(EventDispatcher instance, Alert[] listeners, String eventType, MessageData eventData) {
        notifyMessage(listeners, eventType, eventData);
    }

    /**
     * Sets the pending arguments for this EventDispatcher instance.
     *
     * @param destination The EventDispatcher instance to update.
     * @param pendingArgs The Object containing arguments to be set as pending.
     * @return The updated pending arguments Object.
     */
    public static Object setPendingArgs(EventDispatcher destination, Object pendingArgs) {
        // Writes the slot without taking the instance lock, and returns the same reference it was
        // given.
        destination.pendingArgs = pendingArgs;
        return pendingArgs;
    }

    /**
     * Sets the pending listeners for the given EventDispatcher instance.
     *
     * @param dispatcher the EventDispatcher instance to update
     * @param listeners array of listeners to be set as pending; can be null or empty
     * @return the array of listeners that were set
     */
    public static Object[] setPendingListeners(EventDispatcher dispatcher, Object[] listeners) {
        // Writes the slot without taking the instance lock; a task running in deferred mode will
        // read whatever was stored last.
        dispatcher.pendingListeners = listeners;
        return listeners;
    }
}

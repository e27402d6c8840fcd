// Stand-in for AndroidEventBus (org.simple.eventbus), which no reachable registry serves:
// the thread a @Subscriber method is called on.
package org.simple.eventbus;

public enum ThreadMode {
    /** On the main looper (directly when the post is already there). */
    MAIN,
    /** On the posting thread. */
    POST_THREAD,
    /** On a background thread. */
    ASYNC
}

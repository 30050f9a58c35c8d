// Stand-in for Google Play services Tasks (outside code, not served): the completion listener.
package com.google.android.gms.tasks;

public interface c<T> {

    void onComplete(g<T> task);
}

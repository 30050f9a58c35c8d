// Stand-in for Google Play services Tasks (outside code, not served): the completion listener.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}

// Stand-in for Play services' task success listener (not the real SDK).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}

/*
 * Stand-in for iknow.android.utils (a small Android helper library the editor uses), which no
 * registry serves: the members the app calls.
 */
package iknow.android.utils.callback;

public interface SingleCallback<T, V> {
    void onSingleCallback(T t, V v);
}

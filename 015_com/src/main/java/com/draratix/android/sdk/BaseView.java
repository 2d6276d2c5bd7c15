/*
 * Lets a view receive its presenter, whose type is T.
 */
package com.draratix.android.sdk;

public interface BaseView<T> {

    void setPresenter(T presenter);

}

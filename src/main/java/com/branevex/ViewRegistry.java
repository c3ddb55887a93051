/*
 * Holds one shared BaseView, a DefaultBaseView created at class loading and returned by
 * getInstance.
 */
package com.branevex;

import com.branevex.views.BaseView;
import com.branevex.views.DefaultBaseView;

public final class ViewRegistry {
    static BaseView instance = new DefaultBaseView();

    public static BaseView getInstance() {
        return instance;
    }
}

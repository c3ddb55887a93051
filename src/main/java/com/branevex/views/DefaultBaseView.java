package com.branevex.views;

/**
 * The BaseView held by ViewRegistry until something replaces it. Like BaseView it has no state.
 */
public final class DefaultBaseView extends BaseView {

}

package com.ixrorio.hsp.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the HSP platform's view base class: HSPUiLauncher creates it for its address, puts
 * its content (if it set one) over the game activity and runs its lifecycle.
 */
public class ContentViewContainer {
    private View view;

    public ContentViewContainer(HSPUiUri uri) {
    }

    protected void setView(int layoutId) {
        view = LayoutInflater.from(ResourceUtil.getActivity()).inflate(layoutId, null);
    }

    protected void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onClose() {
    }

    void show() {
        if (view != null) {
            ResourceUtil.getActivity().addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    void hide() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}

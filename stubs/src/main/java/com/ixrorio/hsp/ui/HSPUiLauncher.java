package com.ixrorio.hsp.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the HSP platform's UI launcher. launch creates the view class registered for the
 * address (constructor taking the HSPUiUri), shows it and runs onCreate and onResume; closeAllView
 * runs onPause and onClose of every open view. Both run on the UI thread.
 */
public class HSPUiLauncher {
    private static final HSPUiLauncher instance = new HSPUiLauncher();
    private final List<ContentViewContainer> views = new ArrayList<ContentViewContainer>();

    public static HSPUiLauncher getInstance() {
        return instance;
    }

    public void launch(final HSPUiUri uri) {
        UiThreadUtil.runOnUiThread(() -> {
            ContentViewContainer view;
            try {
                view = (ContentViewContainer) Class.forName(HSPUiFactory.getClassName(uri.getName()))
                        .getConstructor(HSPUiUri.class).newInstance(uri);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create the view of " + uri.getName(), e);
            }
            views.add(view);
            view.show();
            view.onCreate();
            view.onResume();
        });
    }

    public void closeAllView() {
        UiThreadUtil.runOnUiThread(() -> {
            List<ContentViewContainer> open = new ArrayList<ContentViewContainer>(views);
            views.clear();
            for (int i = open.size() - 1; i >= 0; i--) {
                open.get(i).onPause();
                open.get(i).onClose();
                open.get(i).hide();
            }
        });
    }
}

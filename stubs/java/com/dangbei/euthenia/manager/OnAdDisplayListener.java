// Stand-in for the Dangbei ad SDK's display listener: the callbacks that the app's adapter overrides.
package com.dangbei.euthenia.manager;

public interface OnAdDisplayListener {
    void onFetch();

    void onDisplaying();

    void onFailed(Throwable e);

    void onFinished();

    void onClosed();

    void onTerminated();

    void onSkipped();

    void onTriggered();
}

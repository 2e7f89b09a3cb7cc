package cn.com.dordaren.base.activity;

/**
 * A screen that shows a loading overlay while it waits.
 */
public interface LoadingDialogInterface {

    void startLoading();

    void endLoading();

    void setLoadingMessage(String alert);

    /**
     * Whether the user may cancel the loading.
     */
    boolean setCanCancel();
}

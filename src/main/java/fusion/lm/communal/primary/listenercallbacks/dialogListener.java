package fusion.lm.communal.primary.listenercallbacks;

/**
 * Buttons of a confirm dialog (the exit dialog).
 */
public interface dialogListener {
    void clickConfirm();

    void clickCancel();

    void onDismiss();
}

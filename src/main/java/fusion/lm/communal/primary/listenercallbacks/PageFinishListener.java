package fusion.lm.communal.primary.listenercallbacks;

/**
 * Told when a page (the init notice) is closed.
 */
public interface PageFinishListener {
    void pageFinish();
}

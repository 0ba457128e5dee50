package fusion.lm.communal.bean;

/**
 * Real-name data the game submits through checkRealNameInfo; the base channel reads nothing from
 * it.
 */
public class CheckRealNameInfo {
}

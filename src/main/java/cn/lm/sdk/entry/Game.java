package cn.lm.sdk.entry;

/**
 * A game whose package can be downloaded.
 */
public class Game {

    public String id;
    public String name;
}

package me.jessyan.autosize.internal;

/** Stand-in for AndroidAutoSize's CustomAdapt (the library is not served): the screen-size hint a page gives. */
public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}

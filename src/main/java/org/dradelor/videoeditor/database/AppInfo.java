/*
 * A Serializable holder of two public mutable strings, with no checks or defaults.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * One changelog entry: a title and its text.
 */
public class AppInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public String info;
}

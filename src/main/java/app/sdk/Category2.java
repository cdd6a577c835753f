/*
 * Ten shared Category2 instances that carry no state of their own, so they differ only by object
 * identity.
 */
package app.sdk;

import app.ui.Category;

public final class Category2 extends Category {

    /**
     * Each variant is a separate object even though all are built the same way. ItemList uses
     * variant9.
     */
    public static final Category2 variant1  = new Category2();
    public static final Category2 variant2  = new Category2();
    public static final Category2 variant3  = new Category2();
    public static final Category2 variant4 = new Category2();
    public static final Category2 variant5 = new Category2();
    public static final Category2 variant6    = new Category2();
    public static final Category2 variant7     = new Category2();
    public static final Category2 variant8   = new Category2();
    public static final Category2 variant9    = new Category2();
    public static final Category2 variant10  = new Category2();
}

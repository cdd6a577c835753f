package app.sdk;

public interface Binder extends Handler2 {

    /**
     * Builds a Visitor for the given ItemList.
     */
    Visitor create(ItemList result);
}

package app.sdk;

import dates.DateFormat;
import dates.DateTime;
import model.Source;

public interface Item {

    DateTime format(
            DateFormat dateFormat);

    Source getSource();

    /**
     * Primitive long, so a timestamp can never be null.
     */
    long getTimestamp();

    String getLabel();

    int getCount();

    boolean isActive();
}

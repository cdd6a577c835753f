package app.telemetry;

import java.util.ArrayList;

/** Mutable holder for the fields of an event being assembled. */
public final class EventBuilder {

    /** Adds the tag once, only when {@code value} is true. */
    public final void addTag(String keyword, boolean value) {
        // A false value never removes an existing tag; contains is a linear scan.
        if (value && tags.contains(keyword) == false) {
            tags.add(keyword);
        }
    }


    public EventBuilder(String eventId, String sessionId) {
        this.eventId = eventId;
        this.sessionId = sessionId;
        // Tags start with capacity two; attachments start empty; both lists are final.
        this.tags = new ArrayList<>(2);
        this.attachments = new ArrayList<>(0);
    }

    public final String eventId;
    public       String release;
    public       String environment;
    public final String sessionId;
    public       String appVersion;
    public       String userId;

    public String stackTrace;

    public String message;

    public String exceptionType;

    public String detail;

    public final ArrayList tags;

    public final ArrayList attachments;

    public int[] breadcrumbCounts;
}

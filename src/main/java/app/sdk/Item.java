/*
 * Record contract: timestamp, label, count, active flag and source Document, plus format, which
 * takes a TimestampFormat and returns an Instant.
 */
package app.sdk;

import aws.smithy.kotlin.runtime.content.Document;
import aws.smithy.kotlin.runtime.time.Instant;
import aws.smithy.kotlin.runtime.time.TimestampFormat;

public interface Item {

    Instant format(
            TimestampFormat dateFormat);

    Document getSource();

    long getTimestamp();

    String getLabel();

    int getCount();

    boolean isActive();
}

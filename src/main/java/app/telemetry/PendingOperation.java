/*
 * UiState that carries a ClientApi request and a boxed timestamp, both fixed at construction; the
 * timestamp can be null.
 */
package app.telemetry;

import app.client.ClientApi;
import app.ui2.UiState;

public final class PendingOperation extends UiState {
    public final ClientApi request;
    public final Long timestamp;

    public PendingOperation(
            ClientApi request,
            Long timestamp
    ) {
        this.request = request;
        this.timestamp = timestamp;
    }
}

/*
 * Provides a single shared UiState instance with no fields of its own.
 */
package app.telemetry;

import app.ui2.UiState;

public final class EmptyState extends UiState {
    public static final EmptyState INSTANCE = new EmptyState();
}

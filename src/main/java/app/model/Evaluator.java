package app.model;

/**
 * Single-method contract mapping an arbitrary value to an AppError.
 */
public interface Evaluator {
   AppError evaluate(Object value);
}

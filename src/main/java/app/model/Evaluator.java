/*
 * Single-method interface that maps any value to a smithy RetryDirective.
 */
package app.model;

import aws.smithy.kotlin.runtime.retries.policy.RetryDirective;

public interface Evaluator {
   RetryDirective evaluate(Object value);
}

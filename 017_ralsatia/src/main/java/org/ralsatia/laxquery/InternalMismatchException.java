package org.ralsatia.laxquery;

/**
 * An exception raised to communicate to an outer parser level that the
 * current attempt is false. The exception does not necessarily describe a 
 * problem, only that generally the syntactical rule has not been matched.
 */
class InternalMismatchException extends Exception {
}

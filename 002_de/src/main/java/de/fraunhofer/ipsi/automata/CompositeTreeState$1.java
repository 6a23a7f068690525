/*
 * Declares an empty package-private class that has no fields or methods.
 */
package de.fraunhofer.ipsi.automata;

class CompositeTreeState$1 {
}

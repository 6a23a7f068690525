package de.fraunhofer.ipsi.agilo.statistics.common;

/**
 * A logger for one measured value that keeps the latest value and the
 * average over the recent ones.
 */
public interface IAverageLogger {
    public double getAverageValue();
    public double getCurrentValue();
}

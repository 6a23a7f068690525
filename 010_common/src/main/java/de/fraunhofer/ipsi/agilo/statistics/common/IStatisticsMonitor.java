package de.fraunhofer.ipsi.agilo.statistics.common;

import de.fraunhofer.ipsi.agilo.common.module.IFenvenixModule;

/**
 * The server module "StatisticsMonitor": measures the server at a polling
 * interval and keeps one logger per measured value.
 */
public interface IStatisticsMonitor extends IFenvenixModule {
    /**
     * @param name the name of the measured value, e.g. "Msg IN"
     * @return the logger of that value
     */
    public Object getLogger(String name);
    public void setPollingInterval(int millis);
}

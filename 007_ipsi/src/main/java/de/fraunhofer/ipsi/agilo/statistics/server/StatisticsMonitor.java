/*
 * A timer task, scheduled at startup and rescheduled when the interval changes, calls sample once
 * per interval. sample turns the growth of each connection's in and out counters into rates per
 * second. It also turns the messageReceived count into a rate, resets it, and reads the handler's
 * queue length, feeding each value to its AverageLogger. getLogger returns those loggers under the
 * four names the constructor registers.
 */
package de.fraunhofer.ipsi.agilo.statistics.server;

import de.fraunhofer.ipsi.agilo.common.connection.ConnectionInfo;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.common.util.DefaultTimer;
import de.fraunhofer.ipsi.agilo.server.message.IServerMessageHandler;
import de.fraunhofer.ipsi.agilo.server.module.AbstractMessageModule;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.IClientRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.NoSuchConnectionException;
import de.fraunhofer.ipsi.agilo.statistics.common.IAverageLogger;
import de.fraunhofer.ipsi.agilo.statistics.common.IStatisticsMonitor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

/**
 * The server module "StatisticsMonitor". Every polling interval it measures the
 * messages received from and sent to the clients ("Msg IN", "Msg OUT") and the
 * messages the message handler routed ("Msg PROC"), each per second, and the
 * length of the message queue ("Msg Queue Length").
 */
public class StatisticsMonitor extends AbstractMessageModule implements IStatisticsMonitor {

    private static final ILogger log = LogFactory.getLogger(StatisticsMonitor.class);

    /** Number of samples an average is taken over. */
    private static final int AVERAGE_SAMPLES = 10;

    private final AverageLogger msgIn = new AverageLogger();
    private final AverageLogger msgOut = new AverageLogger();
    private final AverageLogger msgProc = new AverageLogger();
    private final AverageLogger queueLength = new AverageLogger();

    /**
     * Maps each name to its AverageLogger; getLogger returns null for any other name.
     */
    private final Map loggers = new HashMap();

    /** Messages in and out per connection ID at the last sample. */
    private Map lastCounts = new HashMap();

    /** Messages routed to this module since the last sample. */
    private int routed;

    private long lastSampleTime;

    private int pollingInterval = 1000;

    private TimerTask task;

    public StatisticsMonitor() {
        loggers.put("Msg IN", msgIn);
        loggers.put("Msg OUT", msgOut);
        loggers.put("Msg PROC", msgProc);
        loggers.put("Msg Queue Length", queueLength);
    }

    protected void doStartup() throws Exception {
        super.doStartup();
        // Without this, lastSampleTime would be 0 and the first sample would divide by the whole
        // time since the epoch.
        lastSampleTime = System.currentTimeMillis();
        schedule();
    }

    protected void doShutdown() {
        task.cancel();
        super.doShutdown();
    }

    public Object getLogger(String name) {
        return loggers.get(name);
    }

    /**
     * Reschedules only after startup; before that, the new interval is used by the first schedule.
     * The old task is cancelled first, so only one task keeps running.
     */
    public synchronized void setPollingInterval(int millis) {
        pollingInterval = millis;
        if (task != null) {
            task.cancel();
            schedule();
        }
    }

    /** Counts every message the message handler routes. */
    public synchronized void messageReceived(IMessage message) {
        routed++;
    }

    private synchronized void schedule() {
        task = new TimerTask() {
            public void run() {
                sample();
            }
        };
        DefaultTimer.getDefaultTimer().schedule(task, pollingInterval, pollingInterval);
    }

    private synchronized void sample() {
        long now = System.currentTimeMillis();
        // Elapsed seconds, never under 1 ms, so the rate never divides by zero. Example: 1500 ms
        // gives 1.5, so 30 new messages log as 20 per second.
        double seconds = Math.max(now - lastSampleTime, 1) / 1000.0;
        lastSampleTime = now;

        long in = 0;
        long out = 0;
        Map counts = new HashMap();
        IClientRegistry registry = ModuleRegistry.getClientRegistry();
        for (Iterator i = registry.lookup(IClientRegistry.ALL_KEY).iterator(); i.hasNext();) {
            String id = (String) i.next();
            try {
                ConnectionInfo info = registry.getConnection(id).getInfo();
                int[] count = new int[] { info.getMsgsIn(), info.getMsgsOut() };
                // A connection with no earlier count counts its whole counter as new. Example:
                // last {10, 4} and now {25, 9} add 15 in and 5 out.
                int[] last = (int[]) lastCounts.get(id);
                in += last == null ? count[0] : count[0] - last[0];
                out += last == null ? count[1] : count[1] - last[1];
                counts.put(id, count);
            }
            catch (NoSuchConnectionException e) {
                // removed since the lookup
            }
        }
        // Replacing the map drops connections that are no longer registered.
        lastCounts = counts;

        msgIn.log(in / seconds);
        msgOut.log(out / seconds);
        msgProc.log(routed / seconds);
        // The reset holds the same lock as messageReceived, so no routed message is lost between
        // logging and resetting.
        routed = 0;
        try {
            IServerMessageHandler handler = (IServerMessageHandler)
                    ModuleRegistry.lookup(IServerMessageHandler.MODULE_NAME);
            queueLength.log(handler.getQueueLength());
        }
        catch (NoSuchModuleException e) {
            // The queue-length logger then keeps its previous values this round.
            log.warn("No MessageHandler registered - No queue length available");
        }
    }

    /**
     * Keeps the latest value and the average of the last AVERAGE_SAMPLES values.
     */
    private static class AverageLogger implements IAverageLogger {
        private final double[] values = new double[AVERAGE_SAMPLES];
        private int count;
        private double current;

        synchronized void log(double value) {
            // Ring buffer: count modulo 10 picks the slot, so the eleventh value overwrites the
            // first.
            values[count % values.length] = value;
            count++;
            current = value;
        }

        public synchronized double getCurrentValue() {
            return current;
        }

        public synchronized double getAverageValue() {
            // Averages only the filled slots: after 3 values n is 3, and from the tenth value on
            // it is all 10; slot order does not affect the sum.
            int n = Math.min(count, values.length);
            double sum = 0;
            for (int i = 0; i < n; i++) {
                sum += values[i];
            }
            return n == 0 ? 0 : sum / n;
        }
    }
}

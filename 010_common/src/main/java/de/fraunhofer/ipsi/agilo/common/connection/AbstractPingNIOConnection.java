package de.fraunhofer.ipsi.agilo.common.connection;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.marshalling.IMarshaller;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.util.DefaultTimer;

import java.nio.channels.SocketChannel;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A connection that uses Ping messages to check whether the health of a connection is still good.
 */
public abstract class AbstractPingNIOConnection extends AbstractNIOConnection {
    
    /** The log channel for ping messages */
    static final ILogger pingLog = LogFactory.getLogger("Ping");
    
    /**
     * connectionTimeout 6000 is twice pingSendInterval 3000. The setters do not enforce that
     * ratio.
     */
    private static final ILogger log = LogFactory.getLogger(AbstractPingNIOConnection.class);

    /** Util class for countdowns */
    private CountdownTimer countdownTimer;

    /** Time of last data sent [ms] */
    private long lastSentTimestamp;

    /**
     * Interval countdown time in milliseconds after which the connection is considered timed out
     * if no more data from the host arrives. This value should be at least twice the 
     * {@link #pingSendInterval} - so we are quite certain a timed out connection is really
     * caused by network failure and not by the other side's delay.
     */
    private int connectionTimeout = 6000;

    /** Time between sending of Ping messages when nothing is sent from here [ms] */
    private int pingSendInterval = 3000;

    /** flag that indicates that a ping has already been sent by this host */
    private boolean pingAlreadySent = false;
    
    /**
     * Creates a new connection that needs time out checks based on sent and received Ping
     * messages
     * 
     * @param marshaller The marshaller for the connection to use.
     */
    protected AbstractPingNIOConnection(final IMarshaller marshaller) {
        super(marshaller);
    }
    
    protected AbstractPingNIOConnection(final SocketChannel channel, final IMarshaller marshaller) {
        super(channel, marshaller);
    }
    
    protected void initialize() {
        super.initialize();
        // The timer is created here, not in the constructor. doShutdown or restartCountdown before
        // initialize() would hit a null countdownTimer.
        countdownTimer = new CountdownTimer();
    }

    /**
     * Shuts the connection down.
     */
    protected void doShutdown() {
        // The countdown is stopped first, so timedOut() does not fire during or after shutdown.
        countdownTimer.stop();
        pingAlreadySent = false;
        super.doShutdown();
    }
    
    /**
     * Gets the ping send interval.
     * 
     * @return The ping send interval in milliseconds.
     */
    private int getPingSendInterval() {
        return pingSendInterval;
    }

    /**
     * Sets the ping send interval.
     *  
     * @param pingSendInterval The ping send interval in milliseconds.
     */
    public void setPingSendInterval(int pingSendInterval) {
        if (pingSendInterval <= 0) {
            throw new IllegalArgumentException("PingSendInterval must be greater than zero");
        }
        this.pingSendInterval = pingSendInterval;
        log.debug("PingSendInterval set to " + pingSendInterval + " ms");
    }

    /**
     * Gets the time without incoming data before a timeout notification is made.
     */
    private int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Sets the time without incoming data before a timeout notification is made.
     *  
     * @param timeout The timeout in milliseconds 
     */
    public void setConnectionTimeout(int timeout) {
        if (timeout <= 0) {
            throw new IllegalArgumentException("ConnectionTimeout must be greater than zero");
        }
        this.connectionTimeout = timeout;
        log.debug("ConnectionTimeout set to " + timeout + " ms");
    }

    /**
     * Is called when no bytes were sent to the remote host this cycle.
     * Sends a new Ping message if the ping send interval has elapsed since the last
     * data was sent and no Ping has been sent since.
     */
    protected void noBytesWritten() {
        super.noBytesWritten();
        
        if (shouldSendPingMessage()) {
            IMessage pingMessage = new PingMessage();
            sendMessage(pingMessage);
            // This blocks further pings until bytesWritten resets the flag after a successful
            // write.
            pingAlreadySent = true;
        }
    }
    
    /**
     * Update and check whether we are allowed to send the Ping message in the current situation.
     * @return true, if pingSendIntervall has been reached and no ping has been sent in the meantime 
     */
    private boolean shouldSendPingMessage() {
        // lastSentTimestamp starts at 0, so the first idle check after construction always finds
        // the interval elapsed. Example with interval 3000: 2999 ms gives no ping, 3000 ms does.
        final long timeSinceLastMessage = System.currentTimeMillis() - lastSentTimestamp;
        final boolean timeToSendAPing = timeSinceLastMessage >= getPingSendInterval();
        // Despite its name, this is true only when no framework messages are waiting.
        final boolean outBufferContainsFwkMessages = ((NIOOutBuffer) getOutBuffer()).getWaitingFwkMessagesCount() == 0;
        final boolean notLoggingOff = getStatus() != ConnectionStatus.LOGGING_OFF;
        
        // No ping is sent while LOGGING_OFF, while a ping is pending, or while framework messages
        // are waiting.
        return timeToSendAPing && !pingAlreadySent && outBufferContainsFwkMessages && notLoggingOff;
    }
    
    /**
     * Resets the lastSentTimestamp on outgoing message.
     */
    protected void bytesWritten(long byteCount, int messageCount) {
        // Every write counts, including the ping itself, so the next ping comes one full interval
        // later.
        lastSentTimestamp = System.currentTimeMillis();
        pingAlreadySent = false;
        pingLog.debug("LastSentTimestamp updated");
        super.bytesWritten(byteCount, messageCount);
    }
    
    
    // INCOMING MESSAGES
    ////////////////////
    
    
    /**
     * Restarts the connection time out countdown whenever some data has been received. 
     */
    protected void preUnmarshal() {
        super.preUnmarshal();
        
        // Any received bytes restart the countdown, even if they do not unmarshal.
        restartCountdown();
        pingLog.debug("Received some bytes - Countdown timer restarted");
    }
    
    /**
     * Consumes Ping messages and forwards other messages to the superclass method.
     * 
     * @throws InterruptedException 
     */
    protected void messageReceived(final IMessage message) throws InterruptedException {
        // Pings are dropped here, so they never reach rewind handling or the superclass.
        if (message instanceof PingMessage) {
            // Nothing to do
            return;
        }
        super.messageReceived(message);
    }
    
    /**
     * Template method: The subclass must take the needed actions if the connection is
     * considered timed out.
     */
    protected abstract void timedOut();
    
    
    // UTILITY METHODS
    //////////////////

    
    /**
     * Restarts the connection time out countdown.
     */
    protected final void restartCountdown() {
        countdownTimer.restartCountdown();
    }
    
    
    // PRIVATE CLASSES
    //////////////////

    
    private class CountdownTimer {
        private Timer timerDelegate;
        private TimerTask countdownTimerTask;
        
        public CountdownTimer() {
            // The timer is shared, so stop() cancels only this task and never the Timer itself.
            timerDelegate = DefaultTimer.getDefaultTimer();
        }
        
        public void restartCountdown() {
            // A cancelled TimerTask cannot be scheduled again; java.util.Timer throws
            // IllegalStateException. So a new task is created on every restart.
            cancelTimerTask();

            countdownTimerTask = new TimerTask() {
                public void run() {
                    pingLog.info("Connection timed out");
                    timedOut();
                }
            };
            // The timeout is read when the task is scheduled, so setConnectionTimeout takes effect
            // on the next restart. timedOut() runs on the Timer's thread.
            timerDelegate.schedule(countdownTimerTask, getConnectionTimeout());
            pingLog.debug("Countdown timer started");
        }
        
        /**
         * Cancels the current timer task
         */
        private void cancelTimerTask() {
            if (countdownTimerTask != null) {
                countdownTimerTask.cancel();
                pingLog.debug("Countdown timer stopped");
            }
        }
        
        public void stop() {
            cancelTimerTask();
        }
        
    }

}

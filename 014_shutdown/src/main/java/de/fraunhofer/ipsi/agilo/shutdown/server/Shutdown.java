package de.fraunhofer.ipsi.agilo.shutdown.server;

import de.fraunhofer.ipsi.agilo.common.connection.AbstractNIOConnection;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectRequest;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectResponse;
import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.marshalling.DefaultMarshaller;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.IMessageHandler;
import de.fraunhofer.ipsi.agilo.common.message.IMessageListener;
import de.fraunhofer.ipsi.agilo.common.message.IRequestResponseMessage;
import de.fraunhofer.ipsi.agilo.shutdown.common.StopServerMessage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * A simply program which remotely shuts down an Fenvenix server.
 * <p>
 * Shutdown is a command-line tool for shutting down an Fenvenix server remotely. Simply specify the
 * name or IP address of the server and the port one of its NIOAcceptors is listening on to call
 * the static main() method of this class.
 * </p>
 * <p>
 * A <tt>StopServerMessage</tt> is sent to the server, which is usually handled by the
 * <tt>DefaultShutdownModule</tt>.
 * </p>
 */
public class Shutdown {

  private MyConnection connection;

  /**
   * Creates a new <tt>Shutdown</tt> instance, connects to the specified server and port and sends a
   * <tt>StopServerMessage</tt>. After sending the StopServerMessage, the process
   * waits for 1000 milliseconds (1 second) and exits.
   * @param server The server to connect to (usually an IP address).
   * @param port The port an NIOAcceptor is listening on.
   */
  private Shutdown(String server, int port) {
    try {
      connection = new MyConnection(server, port);
      connection.sendMessage(createStopServerMessage());
      System.out.println("StopServerMessage sent to the server");
      // Give the JVM some time to really send the message
      Thread.sleep(1000);
    }
    catch (IOException e) {
      e.printStackTrace();
      System.exit(1);
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
    System.exit(0);
  }

  private StopServerMessage createStopServerMessage() {
    StopServerMessage msg = new StopServerMessage(0);
    msg.setConnectionID(connection.getID());
    return msg;
  }

  /**
   * Main method to be called when running this class as a standalone console application.
   * Prints the usage if the arguments are invalid.
   */
  public static void main(String[] args) {
    if(args == null || args.length != 2) {
      printUsage();
      return;
    }
    String server = args[0];
    if(server == null || server.length() == 0) {
      printUsage();
      return;
    }
    int port;
    try {
      port = Integer.parseInt(args[1]);
    } catch (NumberFormatException e) {
      printUsage();
      return;
    }
    new Shutdown(server, port);
  }

  /**
   * Print out the usage.
   */
  private static void printUsage() {
    System.out.println("Remotely shuts down an Fenvenix server");
    System.out.println();
    System.out.println("SHUTDOWN server port");
    System.out.println("  server    The name or IP address of the server to shut down");
    System.out.println("  port      The number of the port one of the server's NIOAcceptors is listening on");
    System.out.println();
  }

  /**
   * This <tt>IConnection</tt> implementation tries to establish a good faith connection to the
   * specified server.
   */
  private static class MyConnection extends AbstractNIOConnection {

    private boolean responseReceived;

    public MyConnection(String server, int port) throws IOException {
      super(new DefaultMarshaller());
      SocketChannel sc = SocketChannel.open();
      sc.configureBlocking(true);
      sc.connect(new InetSocketAddress(server, port));
      setChannel(sc);

      sendConnectRequest();

      waitForConnectResponse();
    }

    private void sendConnectRequest() {
      ConnectRequest request = new ConnectRequest(getID(), getLastReceivedID(), null);
      setMessageID(request);
      setConnectionIDIfAvailable(request);
      sendMessage(request);
    }

    private void waitForConnectResponse() throws IOException {
      ByteBuffer buf = ByteBuffer.allocateDirect(1024);

      while(responseReceived == false) {
        buf.clear();
        performRead(buf);
        try {
          Thread.sleep(100);
        }
        catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }

    protected void messageReceived(IMessage message) throws InterruptedException {
      if(message instanceof ConnectResponse) {
        // The server responds with the ConnectionID we have to use
        setID(message.getConnectionID());
        responseReceived = true;
      }
      else {
        System.out.println("Ignoring unexpected incoming message: " + message);
      }
    }

    public synchronized void doSendMessage(IMessage message){
      super.doSendMessage(message);
      try {
        // Write out the pending data to actually send the messages
        performWrite(ByteBuffer.allocateDirect(1024));
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }

    protected IMessageHandler createMessageHandler() {
      return new DummyMessageHandler();
    }

  }

  /**
   * An <tt>IMessageHandler</tt> that has empty operations.
   */
  private static class DummyMessageHandler implements IMessageHandler {
    public void startRouting() {}
    public void stopRouting() {}
    public boolean subscribe(IMessageListener listener) {return false;}
    public boolean unsubscribe(IMessageListener listener) {return false;}
    public void handleIncomingMessage(IMessage message) {}
    public int getQueueLength()  {return 0;}
    public void setPriority(int priority) {}
    public IRequestResponseMessage sendSyncMessage(IRequestResponseMessage message, IConnection conn) throws InterruptedException  {
      throw new UnsupportedOperationException("Not supported");
    }
    public void interruptWaitingThreads()  throws InterruptedException {}
  }

}

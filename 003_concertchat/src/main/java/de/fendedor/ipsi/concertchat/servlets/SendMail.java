/*
 * Sends one plain-text mail over SMTP or SMTPS. Two front-end overloads read the host, login,
 * password, trust-store path, SSL flag and sender, one from system properties and the other from
 * servlet context init parameters. Both pass these values to the nine-argument sendAMail, which
 * builds the session, connects, sends the message built by createMsg and closes the connection.
 * The static block loads emailServer.properties once, when the class is first initialised.
 */
package de.fendedor.ipsi.concertchat.servlets;

import de.fendedor.ipsi.utils.Log;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletContext;

public class SendMail
{

	static
	{
		boolean loaded = SystemProperties.loadProperties("emailServer.properties");
		Log.debug("Email server configuration loaded: " + loaded);
	}

	public static void main(String[] args)
	{
		String host = "";
		String user = "";
		String pass = "";
		String from = "";
		String to = "";
		String subject = "";
		String content = "";

		try
		{
			SendMail.sendAMail(host, false, user, pass, null, from, to, subject, content);

			Log.debug("Mail sent via host: " + host + "\n" + "from: " + from + "\n" + "to: " + to);
		}
		catch(MessagingException e)
		{
			Log.debug("Error while sending mail", e);
			Exception nextException = e.getNextException();
			if (nextException != null)
			{
				Log.debug(nextException.getMessage());
			}
		}
	}

	/**
	 * Exactly one TO recipient is set. InternetAddress throws AddressException, a
	 * MessagingException, when from or to cannot be parsed.
	 */
	private static MimeMessage createMsg(Session session, String from, String to, String subject, String content) throws MessagingException
	{
		MimeMessage message = new MimeMessage(session);

		message.setFrom(new InternetAddress(from));

		message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));

		message.setSubject(subject);

		message.setText(content);

		return message;
	}

	/**
	 * Sending a mail with the given parameters. The server application needs to
	 * have the definition mail.host, mail.user, mail.pass,
	 * mail.certificateLocation, mail.ssl, mail.emailFrom defined properly.
	 * @param toAddress
	 * @param subject
	 * @param content
	 *                    Text for the mail
	 * @throws MessagingException
	 */
	public static void sendAMail(String toAddress, String subject, String content) throws MessagingException
	{
		String host = System.getProperty("mail.host");
		String login = System.getProperty("mail.user");
		String password = System.getProperty("mail.pass");
		String keystoreLocation = System.getProperty("mail.certificateLocation");
		// A blank path such as "  " becomes null, so the trust-store properties further down are
		// left untouched.
		if(keystoreLocation != null && keystoreLocation.trim().equals(""))
		{
			keystoreLocation = null;
		}
		// These two values come through SystemProperties with defaults: SSL off and no sender.
		boolean ssl = SystemProperties.getBooleanProperty("mail.ssl", false);
		String emailFrom = SystemProperties.getProperty("mail.emailFrom", null);
		
		sendAMail(host, ssl, login, password, keystoreLocation, emailFrom, toAddress, subject, content);
	}
	
	/**
	 * Sending a mail with the given parameters. The web application needs to
	 * have the definition mail.host, mail.user, mail.pass,
	 * mail.certificateLocation, mail.ssl, mail.emailFrom defined properly.
	 * @param context
	 * @param toAddress
	 * @param subject
	 * @param content
	 *                    Text for the mail
	 * @throws MessagingException
	 */
	public static void sendAMail(ServletContext context, String toAddress, String subject, String content) throws MessagingException
	{
		String host = context.getInitParameter("mail.host");
		String login = context.getInitParameter("mail.user");
		String password = context.getInitParameter("mail.pass");
		String keystoreLocation = context.getInitParameter("mail.certificateLocation");
		if(keystoreLocation != null && keystoreLocation.trim().equals(""))
		{
			keystoreLocation = null;
		}
		// Boolean.valueOf turns a missing parameter into false and accepts "true" in any letter
		// case. Any other value also means false.
		boolean ssl = Boolean.valueOf(context.getInitParameter("mail.ssl")).booleanValue();
		String emailFrom = context.getInitParameter("mail.emailFrom");
		
		sendAMail(host, ssl, login, password, keystoreLocation, emailFrom, toAddress, subject, content);
	}
	
	
	public static void sendAMail(String host, boolean ssl, String user, String pass, String pathOfKeystore,
			String from, String to, String subject, String content) throws MessagingException 
	{

		String protocol;
		if(!ssl)
		{
			protocol = "smtp";
		}
		else
		{
			protocol = "smtps";
		}

		Properties accountProperties = new Properties();
		// The key follows the protocol; for example, ssl true sets mail.smtps.auth.
		accountProperties.setProperty("mail." + protocol + ".auth", "false");
		try {
			// If the local host cannot be resolved, only a stack trace is printed and sending
			// continues without the local address setting.
			String hostAddress = InetAddress.getLocalHost().getHostAddress();
			accountProperties.setProperty("mail.smtp.localaddress", hostAddress);				 
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		if(pathOfKeystore != null)
		{
			// These are JVM-wide system properties, so the trust store stays in effect for later
			// SSL connections in the process.
			System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
			System.setProperty("javax.net.ssl.trustStore", pathOfKeystore);
		}

		Session session = Session.getDefaultInstance(accountProperties, null);
		// A failed connect throws before the try block, leaving nothing to close. After a
		// successful connect, the finally block closes the transport even when building or sending
		// the message throws.
		Transport transport = session.getTransport(protocol);

		transport.connect(host, user, pass);
		try
		{
			MimeMessage message = SendMail.createMsg(session, from, to, subject, content);

			transport.sendMessage(message, message.getAllRecipients());
		}
		finally
		{
			transport.close();
		}

	}
}

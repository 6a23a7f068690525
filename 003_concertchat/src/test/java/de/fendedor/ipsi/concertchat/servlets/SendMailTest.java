package de.fendedor.ipsi.concertchat.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * A mail goes out through the SMTP host of the distribution's emailServer.properties.
 */
public class SendMailTest {

  @Test
  public void sendsThroughConfiguredHost() throws Exception {
    // the shipped configuration logs in with an empty user, as to a server without accounts
    GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"))
        .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
    smtp.start();
    String baseDir = System.getProperty("fenvenix.baseDir");
    try {
      // the class loads its configuration from the base directory when first used
      System.setProperty("fenvenix.baseDir", "bin");
      SendMail.sendAMail("anna@example.org", "Room lobby", "See you there");
      assertTrue(smtp.waitForIncomingEmail(5000, 1));
      MimeMessage mail = smtp.getReceivedMessages()[0];
      assertEquals("Room lobby", mail.getSubject());
      assertEquals("concertchat@localhost", mail.getFrom()[0].toString());
      assertEquals("See you there", GreenMailUtil.getBody(mail).trim());
    } finally {
      if (baseDir == null) {
        System.clearProperty("fenvenix.baseDir");
      } else {
        System.setProperty("fenvenix.baseDir", baseDir);
      }
      smtp.stop();
    }
  }
}

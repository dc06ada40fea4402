/*
 * Drives the command-line entry points: the version banner, the node id, argument parsing, the
 * licence installer fed from a string, and the service launcher, whose licence check must refuse
 * before the service starts. Tests that set the licence server property rely on clear to remove
 * it, so later tests see no server.
 */
package QuateMex;

import cdata.jdbc.sugarcrm.SugarCRMDriverMain;
import cdata.jdbc.sugarcrm.sugarcrm2015Daemon;
import cdata.jdbc.sugarcrm.sugarcrm2015LicenseInstaller;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.sql.SQLException;
import java.time.Duration;

import static org.junit.jupiter.api.Assertions.*;

class CommandLineTest
{
  private static final String P = LicenseManager.SERVER_PROPERTY;

  @AfterEach
  void clear()
  {
    System.clearProperty(P);
  }

  /**
   * Captures everything printed to System.out while r runs; the old stream is restored in finally,
   * so an r that throws does not leave output redirected.
   */
  private static String out(Runnable r)
  {
    PrintStream old = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try
    {
      r.run();
    }
    finally
    {
      System.setOut(old);
    }
    return buf.toString();
  }

  /**
   * Answers are read one per line, as name, e-mail and product key; install is expected to throw,
   * and its message is returned.
   */
  private static String install(String answers)
  {
    sugarcrm2015LicenseInstaller li = new sugarcrm2015LicenseInstaller();
    li.setResponseReader(new StringReader(answers));
    return assertThrows(RuntimeException.class, () -> out(li::install)).getMessage();
  }

  @Test
  void versionPrintsBanner()
  {
    String s = out(() -> SugarCRMDriverMain.main(new String[] {"-version"}));
    assertTrue(s.contains("Acme Software JDBC Driver for SugarCRM 2015 (Build: 15.0.5816"), s);
  }

  @Test
  void nodeIdIsStable() throws Exception
  {
    String a = out(() -> SugarCRMDriverMain.main(new String[] {"-nodeid"})).trim();
    // Four groups of four upper-case hex digits, such as 0A1B-2C3D-4E5F-6071; the id must also
    // match on a second run and through LIC_GETNODEID.
    assertTrue(a.matches("[0-9A-F]{4}(-[0-9A-F]{4}){3}"), a);
    assertEquals(a, out(() -> SugarCRMDriverMain.main(new String[] {"-nodeid"})).trim());
    assertEquals(a, LicenseManager.LIC_GETNODEID());
  }

  @Test
  void unknownOptionIsAnError()
  {
    Exception e = assertThrows(IllegalArgumentException.class, () -> ServiceLauncher.parseArgs(new String[] {"-nodeid", "-bogus"}));
    assertEquals("Unknown option: -bogus", e.getMessage());
  }

  @Test
  void installIsRefusedByLicenceServerAndStoresNothing() throws Exception
  {
    System.setProperty(P, StandIn.base());
    // The installer passes the server's refusal on as its own message, and a null machine key
    // shows that nothing was stored.
    assertEquals("The licence server refused the activation.", install("Ann\nann@example.com\nKEY-1\n"));
    assertNull(LicenseManager.GetMachineKey());
    // an RTK is confirmed with the same server, so a made-up one is refused too
    SQLException e = assertThrows(SQLException.class, () -> LicenseManager.checkRuntimeKey(13, getClass(), "RTK-1", new int[1]));
    assertTrue(e.getMessage().endsWith("The licence server refused the activation."), e.getMessage());
  }

  @Test
  void emptyKeyIsRefusedBeforeAnyRequest()
  {
    // The empty third line trims to an empty key, which the installer rejects before it calls
    // activate.
    assertEquals("No product key was given.", install("Ann\nann@example.com\n\n"));
  }

  @Test
  void withoutLicenceServerSettingInstallSaysSo()
  {
    // clear has removed the server property, so no licence server is set.
    assertTrue(install("Ann\nann@example.com\nKEY-1\n").startsWith("No licence server is set"));
  }

  @Test
  void serviceIsRefusedByLicenceCheck()
  {
    // The run below is given 20 seconds and aborted preemptively, so a check that wrongly passes
    // ends as a test failure rather than a hang.
    ParsedArgs pa = ServiceLauncher.parseArgs(new String[0]);
    // were the check passed, run would not return: the service runs until stopped
    SQLException e = assertTimeoutPreemptively(Duration.ofSeconds(20),
        () -> assertThrows(SQLException.class, () -> ServiceLauncher.run(new sugarcrm2015Daemon(), pa, "svc")));
    assertTrue(e.getMessage().startsWith("No licence is installed on this machine"), e.getMessage());
  }

  @Test
  void serviceBehindTheCheckRunsUntilStopped() throws Exception
  {
    ServiceStub s = new ServiceStub();
    Thread t = new Thread(() -> assertDoesNotThrow(() -> s.start(null)));
    t.start();
    // Polls up to 200 times at 10 ms each, about two seconds, until start has marked the stub as
    // running.
    for (int i = 0; i < 200 && !s.isRunning(); i++)
      Thread.sleep(10);
    assertTrue(s.isRunning());
    Thread.sleep(100);
    // The thread is still alive after 100 ms, which shows that start blocks while the service
    // runs; stop must then end it within five seconds.
    assertTrue(t.isAlive());
    s.stop();
    t.join(5000);
    assertFalse(t.isAlive());
    assertFalse(s.isRunning());
  }
}

package cdata.jdbc.sugarcrm;

import QuateMex.LicenseManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Asks for name, e-mail and product key, then has the licence server activate the key for this
 * node; what it grants is stored. A refusal is thrown with the server's message and stores nothing.
 */
public class sugarcrm2015LicenseInstaller {
  private BufferedReader reader;

  public void setResponseReader(Reader reader) {
    this.reader = new BufferedReader(reader);
  }

  public void install() {
    String name = ask("Name: ");
    String email = ask("E-mail: ");
    String key = ask("Product key: ");
    System.out.println();
    if (key.isEmpty()) {
      throw new IllegalArgumentException("No product key was given.");
    }
    try {
      LicenseManager.activate(13, name, email, key);
    } catch (Exception e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
    System.out.println("The licence is installed.");
  }

  private String ask(String question) {
    System.out.print(question);
    System.out.flush();
    try {
      String line = reader.readLine();
      return line == null ? "" : line.trim();
    } catch (IOException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }
}

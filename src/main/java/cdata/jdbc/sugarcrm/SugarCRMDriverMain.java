/*
 * Command-line entry point: it parses the arguments with ServiceLauncher and handles at most one
 * informational or setup action, or else runs the daemon as a service. Options are checked in a
 * fixed order (node id, then version, then install), and the first one present ends the run.
 */
package cdata.jdbc.sugarcrm;

import QuateMex.LicenseManager;
import QuateMex.ParsedArgs;
import QuateMex.ServiceLauncher;

import java.io.InputStreamReader;

public class SugarCRMDriverMain {
  public static void main(String[] args)  {
    try {
      ParsedArgs pa = ServiceLauncher.parseArgs(args);
      
      if (pa.hasOption(ServiceLauncher.NODE_ID_OPTION)) {
        System.out.println(LicenseManager.LIC_GETNODEID());
        return;
      }
      if (pa.hasOption(ServiceLauncher.VERSION_OPTION)) {
        System.out.println("\r\nAcme Software JDBC Driver for SugarCRM 2015 (Build: 15.0.5816.0)\r\nCopyright (c) 2015 Acme Software, Inc. - All rights reserved.");
        return;
      }
      if (pa.hasOption(ServiceLauncher.INSTALL_OPTION)) {
        sugarcrm2015LicenseInstaller li = new sugarcrm2015LicenseInstaller();
        li.setResponseReader(new InputStreamReader(System.in));
        li.install();
        return;
      }

      ServiceLauncher.run(new sugarcrm2015Daemon(), pa, "Acme Software JDBC Driver For SugarCRM 2015");
    } catch (Exception e) {
      System.out.println("Error: " + e.getMessage());
      System.exit(-1);
    }
  }
}

/*
 * Settles whether the service is licensed before handing off to ServiceBase.start. A runtime key
 * check with a null key fills in the count of remaining days. Only when that count is not positive
 * does it fall back to validating the license type read from the machine key.
 */
package cdata.jdbc.sugarcrm;

import QuateMex.LicenseInfo;
import QuateMex.LicenseManager;
import QuateMex.ServiceBase;

public class sugarcrm2015Daemon extends ServiceBase {
  @Override
  public void start(String arg) throws Exception {
    int[] runtimeDaysRemaining = new int[1];
    LicenseManager.checkRuntimeKey(13, this.getClass(), null, runtimeDaysRemaining);
    String licenseType = LicenseInfo.LIC_TYPE_OF_LICENSE(LicenseManager.GetMachineKey());
    // A positive count such as 5 marks the service licensed directly, while 0 or a negative count
    // goes to validateLicense.
    if (runtimeDaysRemaining[0] > 0) {
      super.licensed = true;
    } else {
      validateLicense(licenseType, "Acme Software JDBC Driver For SugarCRM 2015");
    }
    super.start(arg);
  }
}

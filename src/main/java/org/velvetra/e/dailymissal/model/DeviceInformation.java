/*
 * Holds a device id, install date and activation flag, all as strings, and serves as the result
 * type of the activation POST in ApiInterface, matching the form fields sent there.
 */
package org.velvetra.e.dailymissal.model;

public class DeviceInformation {
    private String deviceID;
    private String installDate;
    private String isActivated;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getInstallDate() {
        return installDate;
    }

    public void setInstallDate(String installDate) {
        this.installDate = installDate;
    }

    public String getIsActivated() {
        return isActivated;
    }

    public void setIsActivated(String isActivated) {
        this.isActivated = isActivated;
    }
}

/*
 * Plain holder for one saved server, with every value, the port included, kept as a String; the
 * constructor takes them in the same order that AddFTPServerActivity inserts them into userinfo.
 */
package com.free.oasis.flash_fxp;

/**
 *
 * FTPUserInfo, one row of the userinfo table.
 */
public class FTPUserInfo {

    public String ftpServerAddress;
    public String ftpServerport;
    public String ftpUserID;
    public String ftpUserPwd;
    public String copyPath;
    public String ftpServerName;

    public FTPUserInfo(String ftpServerAddress, String ftpServerport, String ftpUserID,
                       String ftpUserPwd, String copyPath, String ftpServerName) {
        this.ftpServerAddress = ftpServerAddress;
        this.ftpServerport = ftpServerport;
        this.ftpUserID = ftpUserID;
        this.ftpUserPwd = ftpUserPwd;
        this.copyPath = copyPath;
        this.ftpServerName = ftpServerName;
    }
}

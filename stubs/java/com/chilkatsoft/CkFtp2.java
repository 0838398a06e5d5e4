/*
 * Stand-in for the Chilkat library's CkFtp2, which is not served by any registry: only the
 * members that this app calls, handing the FTP work on to Apache Commons Net. As the app expects,
 * each call answers false (or -1, or null) on failure.
 */
package com.chilkatsoft;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class CkFtp2 {

    private String hostname;
    private int port = FTP.DEFAULT_PORT;
    private String username;
    private String password;
    private boolean authSsl, authTls, ssl;
    private String listPattern = "*";
    private boolean autoGetSizeForProgress;
    private boolean restartNext;
    private CkFtp2Progress callback;

    private FTPClient client;
    /** Entries of the last GetDirCount, read by index. */
    private final List<FTPFile> entries = new ArrayList<>();

    public void put_Hostname(String value) { hostname = value; }
    public void put_Port(int value) { port = value; }
    public void put_Username(String value) { username = value; }
    public void put_Password(String value) { password = value; }
    public void put_AuthSsl(boolean value) { authSsl = value; }
    public void put_AuthTls(boolean value) { authTls = value; }
    public void put_Ssl(boolean value) { ssl = value; }
    public void put_ListPattern(String value) { listPattern = value; }
    public void put_AutoGetSizeForProgress(boolean value) { autoGetSizeForProgress = value; }
    /** The next transfer resumes from what its target already holds. */
    public void put_RestartNext(boolean value) { restartNext = value; }
    public void put_EventCallbackObject(CkFtp2Progress value) { callback = value; }

    /**
     * Connects only. Ssl is implicit TLS; AuthTls (or AuthSsl) is explicit: AUTH after the connect.
     * The server's certificate is not checked.
     */
    public boolean ConnectOnly() {
        FTPClient c;
        if (ssl || authTls || authSsl) {
            FTPSClient s = new FTPSClient(ssl);
            if (!ssl && !authTls) s.setAuthValue("SSL");
            s.setTrustManager(TrustManagerUtils.getAcceptAllTrustManager());
            c = s;
        } else {
            c = new FTPClient();
        }
        try {
            c.connect(hostname, port);
            if (!FTPReply.isPositiveCompletion(c.getReplyCode())) {
                c.disconnect();
                return false;
            }
            c.enterLocalPassiveMode();
            client = c;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Logs in; over TLS the data channel is then protected too (PBSZ 0, PROT P). */
    public boolean LoginAfterConnectOnly() {
        try {
            if (client == null || !client.login(username, password)) return false;
            if (client instanceof FTPSClient) {
                ((FTPSClient) client).execPBSZ(0);
                ((FTPSClient) client).execPROT("P");
            }
            return client.setFileType(FTP.BINARY_FILE_TYPE);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean CheckConnection() {
        return client != null && client.isConnected() && succeeds(client::sendNoOp);
    }

    public boolean Disconnect() {
        if (client == null) return false;
        try {
            if (client.isConnected()) client.logout();
            client.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            client = null;
        }
    }

    /**
     * Before ConnectOnly succeeds, or after Disconnect, client is null, so this call and the
     * others that use client without a check throw NullPointerException in this stub. Chilkat's
     * own methods answer false, null or -1 instead of throwing.
     */
    public boolean ChangeRemoteDir(String dir) {
        return succeeds(() -> client.changeWorkingDirectory(dir));
    }

    public String getCurrentRemoteDir() {
        try {
            return client.printWorkingDirectory();
        } catch (IOException e) {
            return null;
        }
    }

    /** Lists the current folder by ListPattern; -1 on failure. */
    public int GetDirCount() {
        try {
            FTPFile[] files = client.listFiles();
            if (!FTPReply.isPositiveCompletion(client.getReplyCode())) return -1;
            Pattern pattern = globPattern(listPattern);
            entries.clear();
            for (FTPFile f : files) {
                if (f == null || f.getName().equals(".") || f.getName().equals("..")) continue;
                if (pattern.matcher(f.getName()).matches()) entries.add(f);
            }
            return entries.size();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * An index outside the listing from the last GetDirCount throws IndexOutOfBoundsException here
     * and in GetIsDirectory. Chilkat answers null for the name and false for the folder test
     * instead.
     */
    public String getFilename(int index) {
        return entries.get(index).getName();
    }

    public boolean GetIsDirectory(int index) {
        return entries.get(index).isDirectory();
    }

    /** -1 on failure. */
    public int GetSizeByName(String name) {
        try {
            String size = client.getSize(name);
            return size == null ? -1 : (int) Long.parseLong(size.trim());
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    /** null on failure. */
    public CkDateTime GetLastModDtByName(String name) {
        try {
            Instant time = client.mdtmInstant(name);
            return time == null ? null : new CkDateTime(Date.from(time));
        } catch (IOException e) {
            return null;
        }
    }

    public boolean GetFile(String remotePath, String localPath) {
        File local = new File(localPath);
        long offset = takeRestart(local.length());
        long total = autoGetSizeForProgress ? GetSizeByName(remotePath) : -1;
        try {
            client.setRestartOffset(offset);
            InputStream in = client.retrieveFileStream(remotePath);
            if (in == null) return false;
            return transfer(in, new FileOutputStream(local, offset > 0), offset, total);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean PutFile(String localPath, String remotePath) {
        File local = new File(localPath);
        long offset = takeRestart(restartNext ? Math.max(GetSizeByName(remotePath), 0) : 0);
        try {
            InputStream in = new FileInputStream(local);
            if (in.skip(offset) != offset) offset = 0;
            client.setRestartOffset(offset);
            OutputStream out = client.storeFileStream(remotePath);
            if (out == null) {
                in.close();
                return false;
            }
            return transfer(in, out, offset, local.length());
        } catch (IOException e) {
            return false;
        }
    }

    public boolean CreateRemoteDir(String dir) {
        return succeeds(() -> client.makeDirectory(dir));
    }

    public boolean RemoveRemoteDir(String dir) {
        return succeeds(() -> client.removeDirectory(dir));
    }

    public boolean DeleteRemoteFile(String name) {
        return succeeds(() -> client.deleteFile(name));
    }

    public boolean RenameRemoteFile(String from, String to) {
        return succeeds(() -> client.rename(from, to));
    }

    /** An FTP command that answers whether it succeeded. */
    private interface Command {
        boolean run() throws IOException;
    }

    /** The command's answer; false where it fails with an IOException. */
    private static boolean succeeds(Command command) {
        try {
            return command.run();
        } catch (IOException e) {
            return false;
        }
    }

    /** The offset that the next transfer starts at: what the target holds, once, if RestartNext. */
    private long takeRestart(long targetHolds) {
        long offset = restartNext ? targetHolds : 0;
        restartNext = false;
        return offset;
    }

    /** Copies and closes both streams, calling PercentDone as it goes; true from it aborts. */
    private boolean transfer(InputStream in, OutputStream out, long done, long total) throws IOException {
        boolean aborted = false;
        try (InputStream i = in; OutputStream o = out) {
            byte[] buf = new byte[8192];
            for (int n; !aborted && (n = i.read(buf)) > 0; ) {
                o.write(buf, 0, n);
                done += n;
                if (callback != null && total > 0) aborted = callback.PercentDone((int) (done * 100 / total));
            }
        }
        return client.completePendingCommand() && !aborted;
    }

    /** "*" any run of characters, "?" any one; the rest stands for itself. */
    private static Pattern globPattern(String glob) {
        StringBuilder regex = new StringBuilder();
        for (String part : glob.split("((?<=[*?])|(?=[*?]))")) {
            if (part.equals("*")) regex.append(".*");
            else if (part.equals("?")) regex.append('.');
            else regex.append(Pattern.quote(part));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }
}

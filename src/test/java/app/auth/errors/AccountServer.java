package app.auth.errors;

import app.account.Account;
import app.account.AppSettings;
import app.util.IniFile;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** An FTP server on a free loopback port holding the account "Acme.School", and a session pointed at it by its settings. */
public class AccountServer {
    public final File root;
    public final FtpServer server;
    public final FtpTaskManager session = new FtpTaskManager();
    public final IniFile settings;
    public final Account account = new Account("Acme.School", "home1");
    /** the callbacks in order: "completed", "started:msg", "failed", "skipped:msg", "cancelled:Online", ... */
    public final List<String> events = new Vector<>();

    public AccountServer(File root, String ftpPassword) throws Exception {
        this.root = root;
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        put("accounts/system.txt", "[Blocked SN]\nBAD1=*refund\n[Blocked SN Messages]\n*refund=This copy was refunded.\n");
        put("accounts/acme.school/prefs.txt", "[Account]\nStatus=good\nSN=ACME1\nLicensee=Acme School\n"
                + "[:Administrator]\npwd=boss\nlvl=3\n[:Teacher]\npwd=Secret\nlvl=2\nr=all\nw=all\n[:Visitor]\nlvl=0\n[:Student]\nlvl=1\nr=|song.txt|\n");
        put("accounts/acme.school/song.txt", "la la la");
        put("accounts/acme.school/song.txt.o1.sem", "[Properties]\nownersOriginalName=song.txt\nownersSanatizedName=song.txt\nVer=1\n");
        put("accounts/acme.school/notes.txt.o1.sem", "[Properties]\nownersOriginalName=notes.txt\nownersSanatizedName=notes.txt\nVer=3\n");
        write("params.txt", "FTP Path Separator = / // the FTP separator\nFTP Host Name = 127.0.0.1:" + port + "\nFTP User Name = ppt\n"
                + "FTP Password = secret\nFTP Virtual Host Name = none\nLocal FTP Dir = local\nRemote Root Dir = |accounts\n"
                + "Local Data Files Default = data|\nHeadquarters Root Dir = |hq\nDownloaded File Map = lessons.zip:lessons|\n"
                + "Uploadable File Map = txt:data|\nFile Type Name Map = txt:Text\nShort File Type Desc = Files\n"
                + "Guest Account Access = yes\nUse Virtual Host = no\nShow Offline Files = yes\nDownloads Lockable = yes\n"
                + "Account Prefs File Name = prefs.txt\nSystem Prefs File Name = system.txt\nMessages File Name = messages.ini\n"
                + "Mail Password = x\nCC Merchant LogIn = x\nCC Merchant Password = x\nCC Gateway URL = x\n");
        write("settings.ini", "[Accounts]\nhome1=Acme.School\n[FTP]\nUser=Teacher\nPassword=Secret\nAutoFillPassword=true\n");

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setFile(write("users.properties", ""));
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        factory.setUserManager(users.createUserManager());
        BaseUser user = new BaseUser();
        user.setName("ppt");
        user.setPassword(ftpPassword);
        user.setHomeDirectory(new File(root, "ftp").getPath());
        user.setAuthorities(List.<Authority>of(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();

        settings = new IniFile(new File(root, "settings.ini").getPath());
        session.initializeWithPaths(new File(root, "params.txt").getPath(), null, new AppSettings(settings),
                new File(root, "local").getPath() + File.separator, null);
        session.addListener(new FtpEventAdapter() {
            public void onCompleted(FtpStatusEvent e) { events.add("completed"); }
            public void onStarted(FtpStatusEvent e) { events.add("started:" + e.getMessage()); }
            public void onFailed(FtpStatusEvent e) { events.add("failed"); }
            public void onSkipped(FtpStatusEvent e) { events.add("skipped:" + e.getExceptionMessage()); }
            public void onCancelled(FtpStatusEvent e) { events.add("cancelled:" + session.getStateName(e.getState())); }
            public void onQueued(FtpStatusEvent e) { events.add("queued:" + e.getMessage()); }
        });
    }

    private File write(String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        return f;
    }

    /** writes a file on the server */
    public void put(String path, String text) throws Exception {
        write("ftp/" + path, text);
    }

    public File remote(String path) {
        return new File(root, "ftp/" + path);
    }

    /** the job the online dialogs run to open the account: connect, system prefs, list the account, account prefs */
    public TransferJob openJob(long id) {
        TransferJob job = new TransferJob(id, session);
        job.addTask(FtpCommand.createDownload(session, "Connecting..."));
        job.addTask(FtpCommand.createDownloadSystem(session));
        job.addTask(FtpCommand.createForItem(session, account, false, true, "Opening account..."));
        job.addTask(FtpCommand.createDownloadAccount(session));
        return job;
    }

    public String lastEvent() {
        return events.get(events.size() - 1);
    }
}

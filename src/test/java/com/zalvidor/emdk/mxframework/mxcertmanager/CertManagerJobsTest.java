/*
 * Drives the certificate manager end to end through MxFrameworkHost. Each test builds a
 * provisioning request with XmlTree's writers, starts the host and sends the request as a caller.
 * It then checks the reply text and what the installer holds in its KeyStore and TrustedStore.
 * Success means the whole reply equals the request plus the CertMgr version; failure is read from
 * the desc or name attribute of the first error tag. Most tests register the host's own installer
 * before start, one registers a Binder that forwards to it, one registers none, and the host is
 * stopped after every test.
 */
package com.zalvidor.emdk.mxframework.mxcertmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.zalvidor.emdk.mxframework.MxFrameworkHost;
import com.zalvidor.emdk.xml.XmlTree;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;

/** Each job of the certificate manager, started and called as the main framework does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CertManagerJobsTest.RecordingAlarmManager.class)
public class CertManagerJobsTest {

    /** Records the time that AlarmManager.setTime is given. */
    @Implements(AlarmManager.class)
    public static class RecordingAlarmManager extends ShadowAlarmManager {
        /**
         * Static so that the shadow and the test see the same value.
         */
        static Long time;

        @Implementation
        protected void setTime(long millis) {
            time = millis;
        }
    }

    /**
     * Resolved against the working directory, so the tests must run from the module root for these
     * files to be found.
     */
    private static final String CA = new File("src/test/resources/certs/ca.pem").getAbsolutePath();
    private static final String EXPIRED = new File("src/test/resources/certs/expired.pem").getAbsolutePath();
    private static final String P12 = new File("src/test/resources/certs/client.p12").getAbsolutePath();

    private final MxFrameworkHost host = new MxFrameworkHost();

    private String startAndSend(String request) throws RemoteException {
        // Registration is done before start. After this, later requests in the same test go
        // straight to host.send.
        host.registerInstaller(host.installer);
        host.start();
        return host.send(request, MxFrameworkHost.CALLER);
    }

    @After
    public void stop() {
        host.stop();
    }

    private static String request(String action, String... details) {
        // details are name and value pairs, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last name. For example, request("2", "CertAlias", "ca") gives a CertMgr
        // characteristic holding CertAction 2 and a CertDetails characteristic with one CertAlias
        // parm.
        StringBuilder parms = new StringBuilder();
        for (int i = 0; i < details.length; i += 2) {
            parms.append(XmlTree.namedValueTag(details[i], details[i + 1]));
        }
        return XmlTree.openDocument() + XmlTree.openTag("CertMgr") + XmlTree.namedValueTag("CertAction", action)
                + XmlTree.openTag("CertDetails") + parms + XmlTree.closeElement()
                + XmlTree.closeElement() + XmlTree.closeDocument();
    }

    /** A success reply is the request with the CertMgr version set. */
    private static void assertSucceeded(String request, String reply) {
        // This works because openTag writes type as the only attribute, so the quoted "CertMgr"
        // occurs once and gets version inserted right after it, while CertDetails stays as
        // written.
        assertEquals(request.replace("\"CertMgr\"", "\"CertMgr\" version=\"4.2\""), reply);
    }

    private static String errorOf(String reply, String tag, String attribute) {
        // Finds the first tag of that name followed by a space, then the named attribute after it.
        // The 2 skips the = and the opening quote, so for desc the value starts six characters
        // after the d. When no such tag exists, the assertion fails with the whole reply as its
        // message.
        int at = reply.indexOf("<" + tag + " ");
        assertTrue(reply, at >= 0);
        int from = reply.indexOf(attribute + "=\"", at) + attribute.length() + 2;
        return reply.substring(from, reply.indexOf('"', from));
    }

    @Test
    public void installsACaCertificateFromAFileAndInline() throws Exception {
        // With CertMethod 2 the CertFileCA parm holds a path, while the inline request has no
        // CertMethod and carries the file's text itself.
        String fromFile = request("1", "CertAlias", "FileCA", "CertType", "5", "CertMethod", "2", "CertFileCA", CA);
        String inline = request("1", "CertAlias", "InlineCA", "CertType", "5",
                "CertFileCA", new String(Files.readAllBytes(new File(CA).toPath()), "UTF-8"));

        assertSucceeded(fromFile, startAndSend(fromFile));
        // The host is already started, so the second request is sent directly.
        assertSucceeded(inline, host.send(inline, MxFrameworkHost.CALLER));
        // Type 5 must land in both stores by either route.
        for (String alias : new String[] { "FileCA", "InlineCA" }) {
            assertTrue(host.installer.containsCertificate(alias, "KeyStore"));
            assertTrue(host.installer.containsCertificate(alias, "TrustedStore"));
        }
    }

    @Test
    public void installsAClientCertificate() throws Exception {
        String install = request("1", "CertAlias", "client", "CertType", "6", "CertMethod", "2", "CertFileClient", CA);

        assertSucceeded(install, startAndSend(install));
        assertTrue(host.installer.listCertificates().contains("client"));
        // The type 6 certificate must stay out of the TrustedStore.
        assertFalse(host.installer.containsCertificate("client", "TrustedStore"));
    }

    @Test
    public void installsAPkcs12RepackedUnderTheAlias() throws Exception {
        String install = request("1", "CertAlias", "mykey", "CertType", "9", "CertMethod", "2",
                "PfxFile", P12, "PrivateKeyPassword", "secret");

        assertSucceeded(install, startAndSend(install));
        // A single entry, named mykey, shows that the file's contents are stored only under the
        // alias given.
        assertEquals(1, host.installer.listCertificates().size());
        assertTrue(host.installer.listCertificates().contains("mykey"));

        // The same file with another password must be refused with the PFX desc.
        String wrongPassword = request("1", "CertAlias", "other", "CertType", "9", "CertMethod", "2",
                "PfxFile", P12, "PrivateKeyPassword", "wrong");
        assertEquals("Install PFX/P12/PKCS12 cert fail",
                errorOf(host.send(wrongPassword, MxFrameworkHost.CALLER), "characteristic-error", "desc"));
    }

    @Test
    public void adjustsTheClockToAnExpiredCertificate() throws Exception {
        // Cleared first so that only a setTime call made by this request can satisfy the check.
        RecordingAlarmManager.time = null;
        String install = request("1", "CertAlias", "old", "CertType", "5", "CertMethod", "2",
                "CertFileCA", EXPIRED, "CertAdjustClock", "true");

        assertSucceeded(install, startAndSend(install));
        // the notBefore of expired.pem, 2001-01-01T04:50:03Z
        assertEquals(Long.valueOf(978324603000L), RecordingAlarmManager.time);
    }

    @Test
    public void uninstallsEachTypeAndWithoutAType() throws Exception {
        String caInstall = request("1", "CertAlias", "ca", "CertType", "5", "CertMethod", "2", "CertFileCA", CA);
        assertSucceeded(caInstall, startAndSend(caInstall));
        host.send(request("1", "CertAlias", "client", "CertType", "6", "CertMethod", "2", "CertFileClient", CA), MxFrameworkHost.CALLER);
        host.send(request("1", "CertAlias", "p12", "CertType", "10", "CertMethod", "2", "P12File", P12,
                "PrivateKeyPassword", "secret"), MxFrameworkHost.CALLER);
        host.send(request("1", "CertAlias", "untyped", "CertType", "5", "CertMethod", "2", "CertFileCA", CA), MxFrameworkHost.CALLER);

        // Each row is an alias and a CertType; null sends the uninstall with no CertType parm,
        // which must still remove the alias.
        String[][] uninstalls = { { "ca", "5" }, { "client", "6" }, { "p12", "10" }, { "untyped", null } };
        for (String[] uninstall : uninstalls) {
            String request = uninstall[1] == null ? request("2", "CertAlias", uninstall[0])
                    : request("2", "CertAlias", uninstall[0], "CertType", uninstall[1]);
            assertSucceeded(request, host.send(request, MxFrameworkHost.CALLER));
            assertFalse(host.installer.containsCertificate(uninstall[0], "KeyStore"));
            assertFalse(host.installer.containsCertificate(uninstall[0], "TrustedStore"));
        }
        // Removing an alias that is already gone must fail with the not-exist desc.
        String again = request("2", "CertAlias", "ca", "CertType", "5");
        assertEquals("Cannot uninstall certificate or certificate not exist",
                errorOf(host.send(again, MxFrameworkHost.CALLER), "characteristic-error", "desc"));
    }

    @Test
    public void initializesTheKeystore() throws Exception {
        String install = request("1", "CertAlias", "ca", "CertType", "5", "CertMethod", "2", "CertFileCA", CA);
        startAndSend(install);
        // Action 4 with no KeystorePassword fails and, as the next line checks, leaves the
        // installed certificate in place.
        assertEquals("Cannot Initialize Keystore",
                errorOf(host.send(request("4"), MxFrameworkHost.CALLER), "characteristic-error", "desc"));
        assertTrue(host.installer.containsCertificate("ca", "KeyStore"));
        String initialize = request("4", "KeystorePassword", "newpass");

        assertSucceeded(initialize, host.send(initialize, MxFrameworkHost.CALLER));
        // A successful initialize empties both stores.
        assertTrue(host.installer.listAliases("KeyStore").isEmpty());
        assertTrue(host.installer.listAliases("TrustedStore").isEmpty());
    }

    @Test
    public void answersAVersionQueryWithTheVersionName() throws Exception {
        // The parm-query asks for Version; the reply must swap it for a plain parm with value 1.0
        // and add version 4.2 to CertMgr.
        String query = XmlTree.openDocument() + XmlTree.openTag("CertMgr") + XmlTree.repeatableTag("Version")
                + XmlTree.closeElement() + XmlTree.closeDocument();

        String reply = startAndSend(query);

        assertEquals(XmlTree.openDocument() + XmlTree.openTagWithValue("CertMgr", "4.2")
                + XmlTree.namedValueTag("Version", "1.0") + XmlTree.closeElement() + XmlTree.closeDocument(), reply);
    }

    @Test
    public void refusesWhatItMustNot() throws Exception {
        String install = request("1", "CertAlias", "ca", "CertType", "5", "CertMethod", "2", "CertFileCA", CA);
        // Started by hand because startAndSend always sends as MxFrameworkHost.CALLER.
        host.registerInstaller(host.installer);
        host.start();

        String reply = host.send(install, "com.example.other");
        assertEquals("Caller is Unauthorized", errorOf(reply, "characteristic-error", "desc"));
        // A request that states CertMgr version 4.3 must be refused.
        assertEquals("DSD Version is not correct", errorOf(
                host.send(install.replace("\"CertMgr\"", "\"CertMgr\" version=\"4.3\""), MxFrameworkHost.CALLER), "characteristic-error", "desc"));
        // Each row gives the parm name expected on the parm-error tag, its expected desc, and the
        // request to send.
        String[][] badParms = {
                { "CertAction", "Action value is not supported", request("3", "CertType", "5") },
                { "CertAlias", "Alias name is not allowed", request("1", "CertAlias", "MXMOTCA", "CertType", "5") },
                { "CertType", "CertType value is not supported", request("1", "CertAlias", "ca", "CertType", "7") },
        };
        for (String[] bad : badParms) {
            reply = host.send(bad[2], MxFrameworkHost.CALLER);
            assertEquals(bad[0], errorOf(reply, "parm-error", "name"));
            assertEquals(bad[1], errorOf(reply, "parm-error", "desc"));
        }
        // None of the refused requests may have installed anything.
        assertFalse(host.installer.containsCertificate("ca", "KeyStore"));
    }

    @Test
    public void answersThatNoInstallerIsBound() throws Exception {
        // Clears the connector's static installer and registers none, so the request finds no
        // installer bound.
        CertInstallerConnector.certInstaller = null;
        host.start();

        String reply = host.send(request("1", "CertAlias", "ca", "CertType", "5"), MxFrameworkHost.CALLER);

        assertEquals("Connect Proxy service is not ready", errorOf(reply, "characteristic-error", "desc"));
    }

    @Test
    public void reachesTheInstallerInAnotherProcessThroughTheProxy() throws Exception {
        // A plain Binder attaches no interface, so asInterface wraps it in a Proxy, and every call
        // is written to Parcels and dispatched by the installer's onTransact.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return host.installer.transact(code, data, reply, flags);
            }
        };
        String install = request("1", "CertAlias", "ca", "CertType", "5", "CertMethod", "2", "CertFileCA", CA);
        host.registerInstaller(remote);
        host.start();

        assertSucceeded(install, host.send(install, MxFrameworkHost.CALLER));
        // The connector must hold an object other than the installer itself, which shows the
        // install above went through the Binder.
        assertNotSame(host.installer, CertInstallerConnector.certInstaller);
        assertTrue(host.installer.containsCertificate("ca", "TrustedStore"));
    }
}

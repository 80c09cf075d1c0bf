package com.zalvidor.emdk.mxframework;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.zalvidor.emdk.mxframework.mxcertmanager.MxCertManagerService;
import com.zalvidor.emdk.proxyframework.CertInstallerService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

/**
 * Stand-in for the device's main framework, the caller of the certificate manager.
 * It registers the certificate installer (the stand-in CertInstallerService) as a
 * system app's service, creates MxCertManagerService as Android does, and sends it
 * each request as transaction 2 of IMxFrameworkService.
 * Robolectric, the Android host here, runs only inside a JUnit runner, so main runs
 * the class Run through JUnitCore. Usage: MxFrameworkHost request.xml...
 * (-Dmxhost.caller=package sends the requests as another package).
 */
public class MxFrameworkHost {

    public static final String CALLER = "com.zalvidor.emdk.mxframework";
    private static final int CALLER_UID = 10100;

    public final CertInstallerService installer = new CertInstallerService();
    private ServiceController<MxCertManagerService> controller;
    private IBinder service;

    /** Registers the binder as the service of a system app for the installer's action. */
    public void registerInstaller(IBinder binder)
    {
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.packageName = "com.zalvidor.emdk.proxyframework";
        serviceInfo.name = CertInstallerService.class.getName();
        serviceInfo.applicationInfo = new ApplicationInfo();
        serviceInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = serviceInfo;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addResolveInfoForIntent(new Intent("com.zalvidor.emdk.proxyframework.ICertInstallerService"), resolveInfo);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(serviceInfo.packageName, serviceInfo.name), binder);
    }

    /** Creates the certificate manager and lets its connection to the installer land. */
    public void start()
    {
        controller = Robolectric.buildService(MxCertManagerService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        service = controller.get().onBind(new Intent());
    }

    /** Sends one request as the given caller package and returns the reply. */
    public String send(String request, String caller) throws RemoteException
    {
        ShadowBinder.setCallingUid(CALLER_UID);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setNameForUid(CALLER_UID, caller);
        HashMap<String, String> extras = new HashMap<>();
        extras.put("RegisteredCsp", "1");
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("com.zalvidor.emdk.mxframework.IMxFrameworkService");
            data.writeString(request);
            data.writeMap(extras);
            service.transact(2, data, reply, 0);
            reply.readException();
            return reply.readString();
        }
        finally
        {
            data.recycle();
            reply.recycle();
        }
    }

    public void stop()
    {
        controller.destroy();
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void sendRequests() throws Exception
        {
            MxFrameworkHost host = new MxFrameworkHost();
            host.registerInstaller(host.installer);
            host.start();
            String caller = System.getProperty("mxhost.caller", CALLER);
            for (String file : System.getProperty("mxhost.requests").split(File.pathSeparator))
            {
                String request = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
                System.out.println("== " + file);
                System.out.println(host.send(request, caller));
            }
            host.stop();
        }
    }

    public static void main(String[] args)
    {
        System.setProperty("mxhost.requests", String.join(File.pathSeparator, args));
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures())
        {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

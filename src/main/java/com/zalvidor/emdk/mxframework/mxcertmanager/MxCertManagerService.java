/*
 * Hosts the certificate manager as a bound Android service. onCreate records the context and
 * starts binding the certificate installer; each binder request reaches processRequest through the
 * stub, which checks the calling package, reads the RegisteredCsp flag from the extras and hands
 * the XML to a new CertRequestHandler. Requests are serialised by the synchronized method.
 */
package com.zalvidor.emdk.mxframework.mxcertmanager;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zalvidor.emdk.mxframework.MxFrameworkServiceStub;
import com.zalvidor.emdk.xml.XmlHelper;
import com.zalvidor.emdk.xml.XmlTree;

import java.util.Map;

/**
 * This service binds the certificate installer service
 * (ICertInstallerService) through the helper when it is created.
 * In addition, it receives requests from the Main Mx framework service,
 * then checks the caller and handles requests from authorized calls.
 */
public class MxCertManagerService extends Service {

    /**
     * Static so that handlers created for later requests reuse the context and connector set up in
     * onCreate.
     */
    private static Context appContext;
    private static CertInstallerConnector certInstallerConnector;
    private static String logTag = "CertMgr";

    private AlarmManager alarmManager = null;
    private final MxFrameworkServiceStub binder = new CertManagerStubImpl(this);
    final synchronized String processRequest(String input, Map extras) {
        XmlTree inputTree = new XmlTree(input);
        if (!isCallerAuthorized())
        {
            // Unauthorized callers get the input back with an error added, without touching the
            // installer.
            return XmlHelper.serializeToTree(inputTree, "CertMgr", "Caller is Unauthorized").toString();
        }
        else
        {
            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            boolean keepExistingCertificates = false;
                // keepExistingCertificates becomes true only when RegisteredCsp is present and its
                // string form is "1".
                if (extras.containsKey("RegisteredCsp")) {
                    Object value = extras.get("RegisteredCsp");
                    if (value.toString().equalsIgnoreCase("1")) {
                        keepExistingCertificates = true;
                    }
                }
            CertRequestHandler certHandler = new CertRequestHandler(certInstallerConnector, appContext, alarmManager);
            return certHandler.execute(input, keepExistingCertificates);
        }
    }

    private boolean isCallerAuthorized()
    {
        // getCallingUid reports the caller here because processRequest runs inside the binder
        // transaction dispatched by onTransact; the uid's package name must equal the expected
        // one, ignoring case.
        int uid = binder.getCallingUid();
        String packageName = getPackageManager().getNameForUid(uid);
        return packageName.equalsIgnoreCase("com.zalvidor.emdk.mxframework");
    }
  
    @Override
    public IBinder onBind(Intent arg0)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        appContext = this;

        certInstallerConnector = new CertInstallerConnector(appContext);
        certInstallerConnector.bindService();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        certInstallerConnector.unbindService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending; clients reach it by binding.
        return START_NOT_STICKY;
    }
}

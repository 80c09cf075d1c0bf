/*
 * Finds and binds the certificate installer service for the hosting context. bindService resolves
 * the installer action to one concrete component and binds it; the proxy then arrives
 * asynchronously through CertServiceConnection, which stores it in the static certInstaller field.
 * getCertInstaller returns null until that callback runs and again after a disconnect. Because the
 * field is static, every connector instance sees the same proxy.
 */
package com.zalvidor.emdk.mxframework.mxcertmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.zalvidor.emdk.proxyframework.ICertInstallerService;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This is the helper class for binding with the Certificate Install service.
 */
public class CertInstallerConnector {

	private static String logTag = "CertMgr";
	static ICertInstallerService certInstaller = null;
	private Context context;
	private boolean bound = false;
	BlockingQueue pendingRequests = new LinkedBlockingQueue();
	public ServiceConnection connection = new CertServiceConnection(this);

	public ICertInstallerService getCertInstaller() {
		return certInstaller;
	}

	public CertInstallerConnector(Context serviceContext) {
		context = serviceContext;
		Log.i(logTag,
				"MxFrameworkHelper:  mContextFrameworkService=" + context);
	}

	public void bindService() {
		try {
			Intent appService = new Intent(
					ICertInstallerService.class.getName());
			// Binding needs an explicit component; if no acceptable service is found nothing is
			// bound and bound stays false, so unbindService later does nothing.
			if (!selectCertInstallerComponent(appService)) {
				Log.e(logTag, "Certificate installer service not found");
				return;
			}
			context.bindService(appService, connection,
					Context.BIND_AUTO_CREATE);
			bound = true;
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	private boolean selectCertInstallerComponent(Intent intent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> services = pm.queryIntentServices(intent, 0);
		if (services == null) {
			return false;
		}
		for (ResolveInfo info : services) {
			ServiceInfo si = info.serviceInfo;
			if (si == null || si.applicationInfo == null) {
				continue;
			}
			// A candidate is accepted if it is a system app or is signed with the same certificate
			// as this package; the first accepted one in the resolver's order wins.
			boolean isSystem = (si.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			boolean sameSigner = pm.checkSignatures(context.getPackageName(),
					si.packageName) == PackageManager.SIGNATURE_MATCH;
			if (isSystem || sameSigner) {
				intent.setComponent(new ComponentName(si.packageName, si.name));
				return true;
			}
		}
		return false;
	}

	public void unbindService() {
		if (bound) {
			context.unbindService(connection);
		}
	}
}

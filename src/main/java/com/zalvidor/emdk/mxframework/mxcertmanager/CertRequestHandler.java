/*
 * Parses one certificate manager XML request, carries it out against the remote certificate
 * installer and builds the XML reply. execute waits for the installer proxy, resets the error
 * detail fields and calls processInput, which checks the version, picks the action and certificate
 * type, and calls install, import, remove or initialise methods on the proxy. Error text gathers
 * in instance fields and is chosen at the end to shape the reply. A new handler is made per
 * request, but the installer proxy and AlarmManager are static and shared by all handlers.
 */
package com.zalvidor.emdk.mxframework.mxcertmanager;

import android.app.AlarmManager;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.zalvidor.emdk.proxyframework.ICertInstallerService;
import com.zalvidor.emdk.xml.XmlHelper;
import com.zalvidor.emdk.xml.XmlTree;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

/**
 *   This class is used for processing host requests
 *   from the caller/main framework.
 *   The request xml is parsed using XmlTree methods
 *   and certificate authorities are installed or uninstalled
 *   based on the appropriate tags found in the xml.
 *
 */

public class CertRequestHandler {

    private static String logTag = "CertMgr";
    /**
     * Static, so each new handler overwrites it and the static checkCertificateDate reads it from
     * here.
     */
    static AlarmManager alarmManager = null;

    /**
     * Outcome of the current request, set by processInput's branches and read at its end to choose
     * the reply.
     */
    boolean success = false;
    private String requestInput;
    Context context;
    CertInstallerConnector certHelper;
    private static ICertInstallerService certInstaller;
    private byte[] certBytes;
    String errorSource = null;
    String errorDescription = null;
    String errorField = null;
    String errorValue = null;
    String errorDetail = null;
    String resultXml = null;
    boolean keepExisting = false;

    public CertRequestHandler(CertInstallerConnector helper, Context context, AlarmManager aManager) {
        certHelper = helper;
        this.context = context;
        alarmManager = aManager;
    }

    /**
     * A missing CertMgr value counts as supported; otherwise it is parsed as a float and must be
     * at most 4.2, so "4.1" passes and "5.0" fails. A non-numeric value throws
     * NumberFormatException, which processInput's catch turns into a failed request.
     */
    private boolean isDsdVersionSupported(XmlTree commandTree)
	{
		String dsdVersion = XmlHelper.getValue(commandTree, "CertMgr");
		return (dsdVersion == null) || (Float.parseFloat(dsdVersion) <= 4.2f);
	}

    /**
     * Accepts 1/Install, 2/Uninstall and 4/Initialize, the names matched without regard to case;
     * null is rejected.
     */
    private boolean isValidAction(String action)
    {
      return (action != null) && ((action.equalsIgnoreCase("1")) || (action.equalsIgnoreCase("Install")) || (action.equalsIgnoreCase("2")) || (action.equalsIgnoreCase("Uninstall")) || (action.equals("4")) || (action.equalsIgnoreCase("Initialize")));
    }

    /**
     * Opens the PKCS12 file with the password, keeps the certificate with the latest notBefore
     * time and checks it against now through checkCertificateDate. Any failure, such as a wrong or
     * null password or an empty store that leaves the certificate null, yields false.
     */
    private static boolean checkPkcs12Validity(String certFilePath, String password) {
    	boolean isValidPkcs12 = true;
		KeyStore pkcs12store;
		Date certStartDate;
		Date certEndDate;
		X509Certificate latestCert = null;
		X509Certificate certificate = null;
		Date latestStartDate = null;
		FileInputStream certFileIp;
    	try {
    		pkcs12store = KeyStore.getInstance("pkcs12");
			certFileIp = new FileInputStream(certFilePath);
			pkcs12store.load(certFileIp, password.toCharArray());
			Enumeration<String> aliases = pkcs12store.aliases();
				int i =0;
				// keep the certificate with the latest start date
				while (aliases.hasMoreElements()) {
					String alias = aliases.nextElement();
					i++;
					certificate = (X509Certificate) pkcs12store.getCertificate(alias);
					certStartDate = certificate.getNotBefore();
					certEndDate = certificate.getNotAfter();
					// The first alias seeds the running latest; a strictly later start replaces
					// it, while an equal or earlier one is dropped by swapping certificate back to
					// latestCert. For start times 10, 30, 20 the one at 30 remains.
					if(latestStartDate == null)
					{
						latestStartDate = certStartDate;
						latestCert = certificate;
					}
					long diff = certStartDate.getTime() - latestStartDate.getTime();
					if(diff > 0){latestStartDate = certStartDate;}
					else {certificate = latestCert;}
					Log.i(logTag, i + " p12 read certificate file start date: " + certStartDate);
					Log.i(logTag, i + " p12 read certificate file end date: " + certEndDate);
					latestCert = certificate;
                }
        if (certFileIp != null) {
                certFileIp.close();
        }
        isValidPkcs12 = checkCertificateDate(new Date(), certificate);
    	}catch(Exception e){
    		Log.i(logTag,"P12 exception ");
    		isValidPkcs12 = false;
    	}
    	return isValidPkcs12;
    }

    /**
     * Returns true when the certificate is valid at verifyDate. If it is expired or not yet valid
     * and an AlarmManager is present, the system clock is set to the certificate's notBefore time
     * and the result stays true; without an AlarmManager, or on any other exception such as a null
     * certificate, the result is false.
     */
    private static boolean checkCertificateDate(Date verifyDate, Certificate x509Certificate) {
	boolean success = true;
	Log.i(logTag, "verify date: " + verifyDate);
	X509Certificate certificate = (X509Certificate)x509Certificate;
	
	try {
	    certificate.checkValidity(verifyDate);
	}
	catch(CertificateExpiredException e) {
	    Date setDate = certificate.getNotBefore();
	    if (alarmManager != null) {
		Log.i(logTag, "Expired Set to certificate date: " + setDate);
		alarmManager.setTime(setDate.getTime());
	    }
	    else {
		success = false;
	    }
	}
	catch(CertificateNotYetValidException e) {
	    Date setDate = certificate.getNotBefore();
	    if (alarmManager != null) {
		alarmManager.setTime(setDate.getTime());
		Log.i(logTag, "Set to certificate date and time: " + setDate);
	    }
	    else {
		success = false;
	    }
	}
	catch(Exception e) {
	    Log.i(logTag, "exception " + verifyDate);
	    success=false;
	}
	return success;
    }


    /**
     * With method 2 certFile is a path and the file's bytes are read; with any other method the
     * string itself is the certificate content, encoded with the platform default charset. Either
     * way the bytes are also kept in certBytes.
     */
    private byte[] readCertFile(String certFile, int method){
		if(method == 2) {
		
			File file = new File(certFile);
		    byte[] cert = new byte[(int) file.length()];
		    this.certBytes = cert;
		    // Error fields are preset before the read and cleared only after it succeeds, so a
		    // failed read leaves them in place for a field-specific error reply.
		    errorField = "CertFileClient";
		    errorValue = certFile;
		    errorDetail = "Cannot read cert file";
		    errorDescription = "Error reading certificate";
		    BufferedInputStream buf;
		    try {
		      buf = new BufferedInputStream(new FileInputStream(file));
			  buf.read(this.certBytes, 0, this.certBytes.length);
		      buf.close();
		      errorField = null;
			  errorValue = null;
			  errorDetail = null;
			  errorDescription = null;
		    } catch(Exception e) {
		      Log.e(logTag, "Error reading certificate file: " + certFile);
		      this.certBytes[0] = 0;
		    }
		    return cert;
		}
		else
		{
        this.certBytes = certFile.getBytes();
	        return this.certBytes;
		}
		
    }


    /**
     * The first two reserved names match without regard to case, the rest only with exact case.
     */
    private boolean isReservedAlias(String alias)
    {
      return (alias.equalsIgnoreCase("MXMOTCA")) || (alias.equalsIgnoreCase("MXFRAMEWORKCA")) || (alias.equals("MxFrameworkBuildin")) || (alias.equals("MxFrameworkWiFi")) || (alias.equals("MxFrameworkGprs")) || (alias.equals("MxFrameworkDataWedge")) || (alias.equals("MxFrameworkTouch"));
    }

    /**
     * Runs the whole request and returns reply XML rather than throwing out of the try block: any
     * exception there only marks the request failed. The reply tree is the filtered input with
     * Version values replaced by this app's versionName, so a successful reply echoes the request.
     */
    private synchronized String processInput(String input)
    {
    String certFilePath = null;
    String action = null;
    String caCertType = null;
    String alias = null;
    String keyStorePassword = null;
    String certMethod = null;
    String adjustClock = null;
    boolean versionAnswered = false;
    int method = 0;
    XmlTree replyTree = null;
    XmlTree currentInputTree;
    XmlTree inputTree = new XmlTree(input);
    Log.i(logTag, "### input received");
    try
    {
      if (!isDsdVersionSupported(inputTree))
      {
        XmlHelper.serializeNodes(inputTree, "CertMgr", "The DSD version is higher than current supported DSD");
        errorDescription = "DSD Version is not correct";
        resultXml = XmlHelper.serializeNodes(inputTree, "CertMgr", errorDescription);
        return resultXml;
      }
      currentInputTree = XmlHelper.filterTree(inputTree, "CertMgr", "4.2");
      String[] nodesInInput = XmlHelper.getNames(currentInputTree);
      errorDescription = "certificate error";
      action = XmlHelper.findValue(currentInputTree, "CertAction");
      
      replyTree = XmlHelper.replaceAll(currentInputTree, new String[] { "Version" }, new String[] { context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName });
      // If replacing Version changed the text, the request asked for the version; with no action
      // this is treated as a successful version query at the end.
      versionAnswered = !replyTree.toString().equals(currentInputTree.toString());
      if (!(isValidAction(action)))
      {
        errorField = "CertAction";
        errorValue = action;
        errorDetail = "Action value is not supported";
        errorDescription = "Certificate error";
        success = false;
      }
      else if ((action.equalsIgnoreCase("4")) || (action.equalsIgnoreCase("Initialize")))
      {
        errorDescription = "Cannot Initialize Keystore";
        String[] configurations = XmlHelper.getChildValues(replyTree, "CertMgr");
        if ((configurations != null) && (configurations.length > 0))
        {
          currentInputTree = new XmlTree(configurations[0]);
          Log.i(logTag, "key store password name222" + keyStorePassword);
          keyStorePassword = XmlHelper.findValue(currentInputTree, "KeystorePassword");
          Log.i(logTag, "key store password name33" + (keyStorePassword == null ? "null" : "***"));
        }
        // Without a KeystorePassword in the first CertMgr child the installer is not called and
        // the request fails with the Initialize message.
        success = (keyStorePassword != null) && initializeKeyStore(keyStorePassword);
      }
      else if (!(nodesInInput[0].equalsIgnoreCase("CertMgr")))
      {
        errorDescription = "Input xml error";
        success = false;
      }
      else
      {
        String[] cmdList = XmlHelper.getChildValues(replyTree, "CertMgr");

        // Only the first CertMgr child is processed.
        currentInputTree = new XmlTree(cmdList[0]);

        alias = XmlHelper.findValue(currentInputTree, "CertAlias");
        caCertType = XmlHelper.findValue(currentInputTree, "CertType");
        // the last file tag present wins
        if (XmlHelper.findValue(currentInputTree, "PemFileCA") != null)
        {
          certFilePath = XmlHelper.findValue(currentInputTree, "PemFileCA");
        }
        if (XmlHelper.findValue(currentInputTree, "PemFileClient") != null)
        {
          certFilePath = XmlHelper.findValue(currentInputTree, "PemFileClient");
        }
        if (XmlHelper.findValue(currentInputTree, "PfxFile") != null)
        {
          certFilePath = XmlHelper.findValue(currentInputTree, "PfxFile");
        }
        if (XmlHelper.findValue(currentInputTree, "P12File") != null)
        {
          certFilePath = XmlHelper.findValue(currentInputTree, "P12File");
        }
        if (XmlHelper.findValue(currentInputTree, "Pkcs12File") != null)
        {
          certFilePath = XmlHelper.findValue(currentInputTree, "Pkcs12File");
        }
        if (XmlHelper.findValue(currentInputTree, "CertFileCA") != null)
        {
          certFilePath = XmlHelper.findValue(currentInputTree, "CertFileCA");
        }
        // For example, a request with both PemFileCA and PfxFile uses the PfxFile path, and
        // CertFileClient overrides every other tag.
        if (XmlHelper.findValue(currentInputTree, "CertFileClient") != null)
        {
          certFilePath = XmlHelper.findValue(currentInputTree, "CertFileClient");
        }
        certMethod = XmlHelper.findValue(currentInputTree, "CertMethod");
        keyStorePassword = XmlHelper.findValue(currentInputTree, "PrivateKeyPassword");
        adjustClock = XmlHelper.findValue(currentInputTree, "CertAdjustClock");
        if (certMethod != null) {
          // A non-numeric CertMethod throws and fails the request; when absent, method stays 0 and
          // readCertFile treats the file value as inline content.
          method = Integer.parseInt(certMethod);
        }
        // nextInt(9999899) yields 0 to 9999898 and the increment gives 1 to 9999899, so a draw of
        // 41 becomes alias "42".
        if (alias == null)
        {
          Random generator = new Random();
          int aliasNumber = generator.nextInt(9999899);
          aliasNumber++;
          alias = "" + aliasNumber;
        }
        // The reserved-name check runs before both install and uninstall, so those aliases are
        // never written or removed through this method.
        if(isReservedAlias(alias)) {
          errorDescription = "Alias name Error";
          errorField = "CertAlias";
          errorValue = alias;
          errorDetail = "Alias name is not allowed";
          success = false;
        }
        else if ((action.equalsIgnoreCase("1")) || (action.equalsIgnoreCase("Install")))
        {
          success = true;
          // CertType is required for install: a missing or non-numeric value throws and fails the
          // request through the catch below.
          int certType = Integer.parseInt(caCertType);
          switch (certType)
          {
            case 10:
            case 8:
            case 9:
              Log.i(logTag, ".P12 alias name " + alias);
              // Types 8, 9 and 10 are all handled as PKCS12: the input is repacked under the
              // requested alias, installed, then passed to updateCertificate for the private key.
              // A zero result from either call fails the request, and updateCertificate is skipped
              // when installation failed.
              byte[] repackedPkcs12 = repackPkcs12(readCertFile(certFilePath, method), alias, keyStorePassword);
              int result = certInstaller.installCertificate(repackedPkcs12, keyStorePassword, "PKCS12");
              if (result == 0)
              {
                errorDescription = "Install PFX/P12/PKCS12 cert fail";
                success = false;
              }
              else
              {
                result = certInstaller.updateCertificate(repackedPkcs12, keyStorePassword, "PKCS12");
                if (result == 0)
                {
                  errorDescription = "Install private key fail";
                  success = false;
                }
              }
              // With CertAdjustClock set to 1 or true the date check runs on the original file;
              // its result does not change success.
              if ((adjustClock != null) && ((adjustClock.equalsIgnoreCase("1")) || (adjustClock.equalsIgnoreCase("true"))))
              {
                checkPkcs12Validity(certFilePath, keyStorePassword);
              }
              break;
            case 6:
              // Type 6 is stored with storeKey and then confirmed by looking up the alias in
              // listCertificates; either failing marks the request failed, the later message
              // overwriting the earlier.
              if (!(certInstaller.storeKey(alias, readCertFile(certFilePath, method))))
              {
                Log.e(logTag, "Cannot install in Client KeyStore");
                errorDescription = "Error install PEM Certificate";
                success = false;
              }
              if (!(certInstaller.listCertificates().contains(alias)))
              {
                Log.e(logTag, "Installed Certificate not present in KeyStore");
                errorDescription = "Installed Certificate not present in KeyStore";
                success = false;
              }
              if ((adjustClock != null) && ((adjustClock.equalsIgnoreCase("1")) || (adjustClock.equalsIgnoreCase("true"))))
              {
                // The date check reads the stored certificate back from the installer and parses
                // it as X.509, so it sees what was installed rather than the input bytes.
                byte[] fileContent = certInstaller.getCertificateData(alias);
                ByteArrayInputStream is = new ByteArrayInputStream(fileContent);
                CertificateFactory fact = CertificateFactory.getInstance("X.509");
                Certificate x509Certificate = fact.generateCertificate(is);
                checkCertificateDate(new Date(), x509Certificate);
              }
              break;
            case 5:
              // Type 5 is imported into KeyStore and then TrustedStore, the second only if the
              // first succeeded, reading the file again for each; presence in both alias lists is
              // checked afterwards regardless.
              if (!(certInstaller.importCertificate(alias, readCertFile(certFilePath, method), "KeyStore")))
              {
                errorDescription = "Error install CA cerificate in keystore";
                success = false;
              }
              else if (!(certInstaller.importCertificate(alias, readCertFile(certFilePath, method), "TrustedStore")))
              {
                errorDescription = "Error install CA cerificate in trustkeystore";
                success = false;
              }
              List keyStoreAliases = certInstaller.listAliases("KeyStore");
              List trustedStoreAliases = certInstaller.listAliases("TrustedStore");
              if ((!(keyStoreAliases.contains(alias))) || (!(trustedStoreAliases.contains(alias))))
              {
                Log.e(logTag, "Installed Certificate not present in KeyStore or TrustedStore");
                errorDescription = "Cannot install CA cerificate in KeyStore or TrustedStore";
                success = false;
              }
              
              if ((adjustClock != null) && ((adjustClock.equalsIgnoreCase("1")) || (adjustClock.equalsIgnoreCase("true"))))
              {
                byte[] fileContent = certInstaller.getCertificate(alias, "TrustedStore");
                ByteArrayInputStream is = new ByteArrayInputStream(fileContent);
                CertificateFactory fact = CertificateFactory.getInstance("X.509");
                Certificate x509Certificate = fact.generateCertificate(is);
                checkCertificateDate(new Date(), x509Certificate);
              }
              break;
            default:
              errorField = "CertType";
              errorValue = caCertType;
              errorDetail = "CertType value is not supported";
              errorDescription = "Certificate error";
              success = false;
          }

        }
        else if ((action.equalsIgnoreCase("2")) || (action.equalsIgnoreCase("Uninstall")))
        {
          // With a CertType, type 5 must be present in both stores before removeCertificate is
          // called, while the other supported types are removed directly.
          if (caCertType != null)
          {
            success = true;
            errorDescription = "Cannot uninstall certificate or certificate not exist";
            int certType = Integer.parseInt(caCertType);
            switch (certType)
            {
              case 5:
                if (!(certInstaller.containsCertificate(alias, "KeyStore")))
                {
                  success = false;
                }
                else if (!(certInstaller.containsCertificate(alias, "TrustedStore"))) {
                  success = false;
                }
                else if (!(certInstaller.removeCertificate(alias))) {
                  success = false;
                }
                break;
              case 6:
                if (!(certInstaller.removeCertificate(alias))) {
                  success = false;
                }
                break;
              case 10:
              case 8:
              case 9:
                if (!(certInstaller.removeCertificate(alias))) {
                  success = false;
                }
                break;
              default:
                errorField = "CertType";
                errorValue = caCertType;
                errorDetail = "CertType value is not supported";
                errorDescription = "Certificate error";
                success = false;
            }

          }
          else
          {
            // Without a CertType the request starts failed and succeeds if the alias is found in
            // either store or removeCertificate succeeds; removal is attempted in every case.
            success = false;
            errorField = "CertType";
            errorValue = caCertType;
            errorDetail = "CertType value is not supported";
            errorDescription = "Cannot uninstall certificate or alias not exist";
            if (certInstaller.containsCertificate(alias, "KeyStore")) {
              success = true;
            }
            if (certInstaller.containsCertificate(alias, "TrustedStore")) {
              success = true;
            }
            if (certInstaller.removeCertificate(alias)) {
              success = true;
            }
            
          }
        }
      }
    }
    catch(Exception e)
    {
      success = false;
      Log.d(logTag, "Error in Cert Service" + e.getMessage());
    }
    if (versionAnswered && (action == null))
    {
      success = true;
    }
    // On failure the reply names the offending field when errorField, errorValue and errorDetail
    // are all set; otherwise it carries only errorDescription.
    if (success)
    {
      resultXml = replyTree.toString();
     
    }
    else if ((errorField != null) && (errorValue != null) && (errorDetail != null))
    {
      currentInputTree = XmlHelper.serializeToTree(replyTree, "CertMgr", errorDescription);
      resultXml = XmlHelper.serializeMatching(currentInputTree, "CertMgr", errorField, errorValue, errorDetail);
    }
    else
    {
      resultXml = XmlHelper.serializeNodes(replyTree, "CertMgr", errorDescription);
    }
    return (resultXml);
  }

    /**
     * Reports whether the installer's disableCertificate call succeeded for the given password; a
     * RemoteException propagates to processInput's catch.
     */
    private boolean initializeKeyStore(String keyStorePassword) throws RemoteException
    {
      boolean success = true;
      if (!(certInstaller.disableCertificate(keyStorePassword)))
      {
        Log.e(logTag, "Error Initializing KeyStore");
        success = false;
      }
      return(success);
    }

    /**
     * Polls for the installer proxy every 100 ms; waitTime counts sleeps and the loop stops at 10,
     * so a missing proxy is reported after about one second. Once found, the proxy is copied into
     * the static field processInput uses and the error detail fields are cleared.
     */
    public synchronized String execute(String input, boolean keepExistingCertificates)
    {
      requestInput = input;
      int waitTime = 0;
      int MAX_TIME = 10;
      int MAX_INTERVAL = 100;
      // wait for the certificate installer service to be connected
      for (;;) {
        int stop = 0;
        if (certHelper.getCertInstaller() == null) {
          if (waitTime < MAX_TIME) {
            stop = 0;

          } else {
              stop = 1;
          }
        }
        else
          stop = 1;
        if (stop != 0) {
          break;
        }
        
        try {
          Thread.sleep(MAX_INTERVAL);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        waitTime++;
      }

      if (certHelper.getCertInstaller() == null) {
        XmlTree inputTree = new XmlTree(input);
        Log.e(logTag, "### Cert Connect service is not ready");
        return XmlHelper.serializeNodes(inputTree, "CertMgr", "Connect Proxy service is not ready");
      }
      else
      {
        certInstaller = certHelper.getCertInstaller();
        keepExisting = keepExistingCertificates;
        errorField = null;
        errorValue = null;
        errorDetail = null;
        return (processInput(requestInput));
      }
    }
    /**
     * Copies the key and certificate of the first alias in the input PKCS12 into a new PKCS12
     * under the requested alias, protected by the same password; only that one certificate is
     * stored, not a chain. Returns null when there is no alias, certificate or key, when alias is
     * null or empty, or on any exception such as a wrong or null password.
     */
    public byte[] repackPkcs12(byte[] inputData,String alias, String password) {
    	ByteArrayInputStream byteArrInputStream = new ByteArrayInputStream(inputData);
    	ByteArrayOutputStream byteArrOutputStream = new ByteArrayOutputStream();
    	
    	KeyStore pkcsInputStore = null;
    	KeyStore pkcsPkgedStore = null;
    	byte[] outPutData = null;
    	
    	Certificate[] certArr = new Certificate[1];
    	try {
			pkcsInputStore = KeyStore.getInstance("PKCS12");
			pkcsPkgedStore = KeyStore.getInstance("PKCS12");
			pkcsInputStore.load(byteArrInputStream, password.toCharArray());
			// Loading with a null stream creates an empty keystore to receive the entry.
			pkcsPkgedStore.load(null, null);
			
    		Enumeration<String> aliases = pkcsInputStore.aliases();

			if(aliases.hasMoreElements()){
				String pfxAlias = aliases.nextElement();
				X509Certificate cert = (X509Certificate) pkcsInputStore.getCertificate(pfxAlias);
				if(cert != null){
					Key key = pkcsInputStore.getKey(pfxAlias,
							password.toCharArray());

					if ((key != null) && (alias != null) && !alias.equals("")) 
					{
						certArr[0] = cert;
						pkcsPkgedStore.setKeyEntry(alias, key,
								password.toCharArray(), certArr);
						pkcsPkgedStore.store(byteArrOutputStream,
								password.toCharArray());
						outPutData = byteArrOutputStream.toByteArray();
					}	
				}
			}
			
    	} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return outPutData;
    }
}

package com.zalvidor.emdk.proxyframework;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's certificate installer service, the system app that
 * CertInstallerConnector binds through the action
 * com.zalvidor.emdk.proxyframework.ICertInstallerService. It keeps the two stores
 * that the callers name, "KeyStore" and "TrustedStore", in memory; like the
 * device's stores, they keep each alias as given (CaseExactJKS).
 */
public class CertInstallerService extends CertInstallerServiceStub {

    private final Map<String, KeyStore> stores = new HashMap<>();
    private String password;

    public CertInstallerService()
    {
        disableCertificate("password");
    }

    @Override
    public int installCertificate(byte[] certificate, String password, String type)
    {
        return copyEntries(certificate, password, type, false);
    }

    @Override
    public int updateCertificate(byte[] certificate, String password, String type)
    {
        return copyEntries(certificate, password, type, true);
    }

    /** Copies the certificates, or else the private keys, of a key store file into KeyStore; returns how many. */
    private int copyEntries(byte[] file, String filePassword, String type, boolean keys)
    {
        int stored = 0;
        try
        {
            KeyStore source = KeyStore.getInstance(type);
            source.load(new ByteArrayInputStream(file), filePassword.toCharArray());
            KeyStore target = stores.get("KeyStore");
            for (String alias : Collections.list(source.aliases()))
            {
                if (keys && source.isKeyEntry(alias))
                {
                    target.setKeyEntry(alias, source.getKey(alias, filePassword.toCharArray()),
                            password.toCharArray(), source.getCertificateChain(alias));
                    stored++;
                }
                else if (!keys && source.getCertificate(alias) != null)
                {
                    target.setCertificateEntry(alias, source.getCertificate(alias));
                    stored++;
                }
            }
        }
        catch (Exception e)
        {
            return 0;
        }
        return stored;
    }

    @Override
    public boolean storeKey(String alias, byte[] certificate)
    {
        return importCertificate(alias, certificate, "KeyStore");
    }

    @Override
    public List listCertificates()
    {
        return listAliases("KeyStore");
    }

    @Override
    public byte[] getCertificateData(String alias)
    {
        return getCertificate(alias, "KeyStore");
    }

    @Override
    public boolean importCertificate(String alias, byte[] certificate, String store)
    {
        try
        {
            Certificate parsed = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certificate));
            stores.get(store).setCertificateEntry(alias, parsed);
            return true;
        }
        catch (GeneralSecurityException e)
        {
            return false;
        }
    }

    @Override
    public List listAliases(String store)
    {
        try
        {
            return Collections.list(stores.get(store).aliases());
        }
        catch (GeneralSecurityException e)
        {
            return null;
        }
    }

    @Override
    public byte[] getCertificate(String alias, String store)
    {
        try
        {
            Certificate certificate = stores.get(store).getCertificate(alias);
            return certificate == null ? null : certificate.getEncoded();
        }
        catch (GeneralSecurityException e)
        {
            return null;
        }
    }

    @Override
    public boolean containsCertificate(String alias, String store)
    {
        try
        {
            return stores.get(store).containsAlias(alias);
        }
        catch (GeneralSecurityException e)
        {
            return false;
        }
    }

    @Override
    public boolean removeCertificate(String alias)
    {
        boolean removed = false;
        try
        {
            for (KeyStore store : stores.values())
            {
                if (store.containsAlias(alias))
                {
                    store.deleteEntry(alias);
                    removed = true;
                }
            }
        }
        catch (GeneralSecurityException e)
        {
            return false;
        }
        return removed;
    }

    /** Empties both stores; the password then protects the private keys stored. */
    @Override
    public boolean disableCertificate(String password)
    {
        try
        {
            for (String name : new String[] { "KeyStore", "TrustedStore" })
            {
                KeyStore store = KeyStore.getInstance("CaseExactJKS");
                store.load(null, null);
                stores.put(name, store);
            }
        }
        catch (Exception e)
        {
            return false;
        }
        this.password = password;
        return true;
    }
}

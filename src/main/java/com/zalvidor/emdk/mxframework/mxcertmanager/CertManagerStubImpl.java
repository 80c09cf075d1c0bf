/*
 * Adapts the binder stub to the certificate manager service by forwarding parameterised requests
 * to the owning service's processRequest.
 */
package com.zalvidor.emdk.mxframework.mxcertmanager;

import com.zalvidor.emdk.mxframework.MxFrameworkServiceStub;

import java.util.Map;

/**
 * Implements the MxFramework stub class for certificate manager.
 */
class CertManagerStubImpl extends MxFrameworkServiceStub {

    CertManagerStubImpl(MxCertManagerService service) {
        super();
        this.service = service;
    }
    final MxCertManagerService service;

    @Override
    public String handleRequest(String input) {
        // Requests without extras are not handled and always get a null reply.
        return null;
    }

    @Override
    public String handleRequestWithParams(String input, Map extras) {
        return service.processRequest(input, extras);
    }
}

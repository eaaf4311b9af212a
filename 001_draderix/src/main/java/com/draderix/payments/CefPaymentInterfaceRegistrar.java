package com.draderix.payments;

import org.chromium.content_public.browser.InterfaceRegistry;

/** Makes the PaymentRequest interface available to pages, once per process. */
public final class CefPaymentInterfaceRegistrar {
    /** The Mojo interface that backs a page's PaymentRequest. */
    public static final String PAYMENT_REQUEST = "payments.mojom.PaymentRequest";

    private static boolean sRegistered;

    private CefPaymentInterfaceRegistrar() {}

    /** Registers PaymentRequest with the content layer; later calls do nothing. */
    public static synchronized void register() {
        if (sRegistered) return;
        sRegistered = true;
        InterfaceRegistry.addInterface(PAYMENT_REQUEST);
    }
}

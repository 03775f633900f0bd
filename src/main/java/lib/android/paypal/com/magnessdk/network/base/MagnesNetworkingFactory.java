package lib.android.paypal.com.magnessdk.network.base;

import lib.android.paypal.com.magnessdk.c$h;

/**
 * Factory interface for creating MagnesNetworking instances.
 */
public interface MagnesNetworkingFactory {

    /**
     * Creates a new MagnesNetworking instance for the given options.
     * @param options options describing the client to create
     * @return a new MagnesNetworking instance
     * @throws Exception if the client cannot be created
     */
    MagnesNetworking createHttpClient(c$h.b_2 options) throws Exception;
}

// Stand-in for the MSA device-id SDK's IdSupplier: the device's anonymous ids.
package com.bun.miitmdid.supplier;

public interface IdSupplier {

    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}

// Stand-in for the MSA device-id SDK's IIdentifierListener: told whether the device supports the
// anonymous ids (OAID / VAID / AAID) and handed the supplier that holds them.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}

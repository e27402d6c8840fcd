// Host stand-in: the frame cipher natives of native-lib behind utils.DataCoder (registered for every test
// in src/test/resources/robolectric.properties). s/ds are PatchCipher's encode/decode, which the patch
// stand-in uses the other way round. The static initializer (System.loadLibrary) is skipped.
package com.brisania.bracelet_flutter_app;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import utils.DataCoder;

@Implements(DataCoder.class)
public class ShadowDataCoder {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static byte[] s(byte[] block) {
        return PatchCipher.encode(block);
    }

    @Implementation
    protected static byte[] ds(byte[] block) {
        return PatchCipher.decode(block);
    }
}
